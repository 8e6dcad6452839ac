/*
 * Calls the helpers under the screens directly: list ordering in ListPlaceController, the city
 * name maps, the two database helpers, the server query, update-time formatting, the share and
 * scan URLs, and the row views of ListPlaceAdapter. Places come from two factories. scanned()
 * builds a network in range with chosen connected and shared flags, and stored() builds a shared
 * place out of range. Each test begins with Device.setUp(), which the database and server cases
 * rely on.
 */
package com.blogspot.cydelia.wififree;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blogspot.cydelia.wififree.controller.adapter.ListPlaceAdapter;
import com.blogspot.cydelia.wififree.controller.control.CityController;
import com.blogspot.cydelia.wififree.controller.control.ListPlaceController;
import com.blogspot.cydelia.wififree.controller.database.CurrentWiFiHelper;
import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.controller.server.ServerQuery;
import com.blogspot.cydelia.wififree.controller.service.LocationController;
import com.blogspot.cydelia.wififree.model.Place;
import com.blogspot.cydelia.wififree.model.UrlScan;
import com.blogspot.cydelia.wififree.model.UrlShare;
import com.blogspot.cydelia.wififree.model.WiFi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The calls that no screen makes, and the rules that the screens rest on, one group of cases a part. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    /** A scanned place: available, with the given flags. */
    private static Place scanned(String name, boolean connected, boolean shared) {
        // The bssid is the name with a b- prefix, so lookups by name and by bssid give the same
        // index; level 2 and WPA2 security.
        return new Place(name, "b-" + name, "addr", "pw", 0, 0, "c", true, connected, shared, 2, "WPA2", null);
    }

    private static Place stored(String name) {
        // The flag that scanned() sets true is false here, shared is true, the level is -1 and
        // there is no security.
        return new Place(name, "b-" + name, "addr", "pw", 0, 0, "c", false, false, true, -1, null, null);
    }

    private static List<String> names(List<Place> places) {
        List<String> names = new ArrayList<>();
        for (Place place : places) {
            names.add(place.getName());
        }
        return names;
    }

    @Test
    public void moveToFistPlacesConnectedFirstSharedSecondOthersBeforeTheUnavailable() {
        ArrayList<Place> list = new ArrayList<>();
        // Trace: a alone; s appended after it; other goes before the unavailable s; conn goes to
        // the head; shared goes right after the connected row.
        ListPlaceController.moveToFist(list, scanned("a", false, false));
        list.add(stored("s"));
        ListPlaceController.moveToFist(list, scanned("other", false, false));
        ListPlaceController.moveToFist(list, scanned("conn", true, false));
        ListPlaceController.moveToFist(list, scanned("shared", false, true));
        assertEquals(Arrays.asList("conn", "shared", "a", "other", "s"), names(list));

        // The index form moves row 4 to the head, so s, now connected, takes first place.
        list.get(4).setConnected(true);
        ListPlaceController.moveToFist(list, 4);
        assertEquals(Arrays.asList("s", "conn", "shared", "a", "other"), names(list));
    }

    @Test
    public void jumpToTopClearsTheOldHeadsConnectedFlag() {
        ArrayList<Place> list = new ArrayList<>(Arrays.asList(scanned("head", true, false), scanned("next", false, false)));
        // Moves row 1 to the head and clears the connected flag of the row that was first.
        ListPlaceController.jumpToTop(list, 1);
        assertEquals(Arrays.asList("next", "head"), names(list));
        assertFalse(list.get(1).isConnected());
    }

    @Test
    public void lookupsGiveMinusOneWhenNothingMatches() {
        ArrayList<Place> list = new ArrayList<>(Arrays.asList(scanned("a", false, false), scanned("b", true, false)));
        // Matches b at index 1; by name or bssid alike, since scanned() derives one from the
        // other. Absent gives -1.
        assertEquals(1, ListPlaceController.isExists(list, scanned("b", false, false)));
        assertEquals(-1, ListPlaceController.isExists(list, scanned("z", false, false)));
        assertEquals(0, ListPlaceController.isExists(list, "a"));
        assertEquals(-1, ListPlaceController.isExists(list, "z"));
        // Index of the row flagged connected, and -1 once none is.
        assertEquals(1, ListPlaceController.isCurrentConnect(list));
        list.get(1).setConnected(false);
        assertEquals(-1, ListPlaceController.isCurrentConnect(list));
    }

    @Test
    public void cityNamesMapBothWays() {
        // Plain names map to the marked spelling, unknown names pass through and null stays null;
        // the reverse map gives null for an unknown name, and getIndex knows only the plain names.
        assertEquals("Hải Phòng", CityController.getCity("Haiphong"));
        assertEquals("Atlantis", CityController.getCity("Atlantis"));
        assertNull(CityController.getCity(null));
        assertEquals("Haiphong", CityController.getCityVir("Hải Phòng"));
        assertNull(CityController.getCityVir("Atlantis"));
        assertEquals(2, CityController.getIndex("Haiphong"));
        assertEquals(-1, CityController.getIndex("Hải Phòng"));
    }

    @Test
    public void placeHelperReplacesByBssidCountsCitiesAndFindsNames() {
        PlaceHelper helper = new PlaceHelper(app());
        // Both Cafe rows have bssid b1, so the second replaces the first and keeps its position.
        store(place("Cafe", "b1", "old", 21, 105, "Hà Nội"), place("Cafe Moc", "b1", "new", 21, 105, "Hà Nội"),
                place("Library", "b2", "p", 21, 105, "Hà Nội"), place("Beach Bar", "b3", "p", 16, 108, "Đà Nẵng"));
        List<Place> all = helper.showAll(helper.getAll());
        assertEquals(Arrays.asList("Cafe Moc", "Library", "Beach Bar"), names(all));
        assertEquals("new", all.get(0).getPassword());
        // Each city is listed once, in order of first storage.
        assertEquals(Arrays.asList("Hà Nội", "Đà Nẵng"), helper.showAllNameCity(helper.getAllCity()));
        // Matches any substring of the name, across a space and regardless of case.
        assertEquals(Arrays.asList("Cafe Moc"), names(helper.showAll(helper.getWordMatches("e M"))));
        assertEquals(Arrays.asList("Beach Bar"), names(helper.showAll(helper.getWordMatches("bar"))));
        // Returns the number of rows removed, 0 once the city is gone.
        assertEquals(2, helper.deleteCity("Hà Nội"));
        assertEquals(0, helper.deleteCity("Hà Nội"));
    }

    @Test
    public void showDistanceKeepsAPlaceExactlyAtTheRadius() {
        store(place("Edge", "b1", "p", 21.01, 105.85, "Hà Nội"));
        PlaceHelper helper = new PlaceHelper(app());
        // 0.01 degrees of latitude is about 1107 m, and the place sits exactly at this radius.
        float radius = LocationController.distance(21.0, 105.85, 21.01, 105.85);
        assertEquals(1107, radius, 1);
        // The bound is inclusive: at the radius the place is kept, and half a metre less drops it.
        assertEquals(1, helper.showDistance(helper.getAll(), 21.0, 105.85, radius).size());
        assertEquals(0, helper.showDistance(helper.getAll(), 21.0, 105.85, radius - 0.5f).size());
    }

    @Test
    public void savedPasswordsAreInsertedOnceThenUpdated() {
        CurrentWiFiHelper helper = new CurrentWiFiHelper(app());
        // An unknown bssid yields the empty string, not null.
        assertEquals("", helper.getPasswordFromBssid("b1"));
        assertNotEquals(-1, helper.insert(new WiFi("b1", "one")));
        // A second insert for the same bssid fails with -1 and keeps the first password; update
        // changes it and returns one row.
        assertEquals(-1, helper.insert(new WiFi("b1", "two")));
        assertEquals("one", helper.getPasswordFromBssid("b1"));
        assertEquals(1, helper.update(new WiFi("b1", "two")));
        assertEquals("two", helper.getPasswordFromBssid("b1"));
    }

    @Test
    public void serverQueryReadsEachColumnIntoItsField() {
        serverRow("sid-1", "Bakery", "bread", 21.0001, 105.8501, "Huế");
        serverRow("sid-2", "Far", "x", 22.0, 105.0, "Huế");
        // The second row is about a degree away, far past 300 m, so one place comes back.
        List<Place> found = new ServerQuery(app()).getByDistance(21.0, 105.85, 300);
        assertEquals(1, found.size());
        Place place = found.get(0);
        assertEquals("sid-1", place.getBssid());
        assertEquals("Bakery", place.getName());
        // Address and update time come from the row that serverRow wrote, the time already in the
        // display format.
        assertEquals("7 Ly Thai To", place.getAddress());
        assertEquals("bread", place.getPassword());
        assertEquals(21.0001, place.getLatitude(), 0);
        assertEquals(105.8501, place.getLongitude(), 0);
        assertEquals("Huế", place.getCity());
        assertEquals("04:05 03/02/2026", place.getUpdate_time());
    }

    @Test
    public void updateTimeIsReformattedOrGivenBack() {
        Place place = new Place();
        place.setUpdate_time("2025-12-31 23:59:30");
        // The stored pattern yyyy-MM-dd HH:mm:ss is shown as HH:mm dd/MM/yyyy, dropping the
        // seconds; text that does not parse is returned unchanged.
        assertEquals("23:59 31/12/2025", place.getUpdate_time());
        place.setUpdate_time("yesterday");
        assertEquals("yesterday", place.getUpdate_time());
    }

    @Test
    public void urlsEncodeTheirValues() {
        // Share is cmd 1. Values are form-encoded in UTF-8, so spaces become +, & becomes %26 and
        // Vietnamese letters become percent escapes. A null city is sent as Anonymous.
        assertEquals("http://wifi-server.example/index.php?cmd=1&sid=aa%3A01&name=Cafe+M%E1%BB%99c&pass=p%26w"
                        + "&lat=21.5&lon=105.25&addr=1+Ph%E1%BB%91&city=Anonymous",
                new UrlShare("aa:01", "Cafe Mộc", "p&w", 21.5, 105.25, "1 Phố", null).toString());
        assertTrue(new UrlShare("s", "n", "p", 0, 0, "a", "Hà Nội").toString().endsWith("&city=H%C3%A0+N%E1%BB%99i"));
        // Scan is cmd 2 with lat, lon and dis; an empty city adds no city parameter.
        assertEquals("http://wifi-server.example/index.php?cmd=2&lat=21.5&lon=105.25&dis=300",
                new UrlScan(21.5, 105.25, 300, "").toString());
        assertTrue(new UrlScan(0, 0, 100, "Huế").toString().endsWith("&dis=100&city=Hu%E1%BA%BF"));
    }

    private static View row(ArrayList<Place> places, int position) {
        // A fresh adapter on each call renders a single row the way a list would.
        return new ListPlaceAdapter(app(), places).getView(position, null, new FrameLayout(app()));
    }

    private static int icon(View row, int id) {
        // The resource id that the image's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listRowsShowStrengthStateAddressAndPassword() {
        ArrayList<Place> places = new ArrayList<>();
        int[] icons = {R.drawable.ic_wifi_strength_low, R.drawable.ic_wifi_strength_avg, R.drawable.ic_wifi_strength_full};
        // Levels 0 to 2 map to low, average and full icons; only the level 2 row is connected.
        for (int level = 0; level < 3; level++) {
            Place place = scanned("n" + level, level == 2, false);
            place.setLevelWifi(level);
            places.add(place);
        }
        places.add(stored("far"));
        for (int level = 0; level < 3; level++) {
            assertEquals(icons[level], icon(row(places, level), R.id.iv_level_wifi));
            assertEquals(string(R.string.notshare), text(row(places, level), R.id.tv_place_password));
        }
        assertEquals(string(R.string.notconnect), text(row(places, 0), R.id.tv_place_address));
        assertEquals(R.drawable.ic_marker, icon(row(places, 0), R.id.iv_place_marker));
        assertEquals(string(R.string.connected), text(row(places, 2), R.id.tv_place_address));
        assertEquals(R.drawable.ic_marker_current, icon(row(places, 2), R.id.iv_place_marker));
        // The stored row shows its own address and password and the ic_marker_des marker, with a
        // colour drawable instead of a strength icon.
        View far = row(places, 3);
        assertEquals("addr", text(far, R.id.tv_place_address));
        assertEquals("pw", text(far, R.id.tv_place_password));
        assertEquals(R.drawable.ic_marker_des, icon(far, R.id.iv_place_marker));
        assertTrue(((ImageView) far.findViewById(R.id.iv_level_wifi)).getDrawable() instanceof ColorDrawable);
    }
}
