/*
 * Drives MainActivity through Robolectric and checks the place list of its MainFragment: how
 * scanned networks merge with places stored locally or fetched from the server, and the connect,
 * disconnect and share dialogs that a row opens. Each test starts from Device.setUp() and arranges
 * scans, stored rows, connection state or location through the Device helpers. Only then does it
 * open the activity, because the list is built as the activity starts. Rows are read back through
 * the list adapter one column of text views at a time, and dialogs through dialog() and the
 * Robolectric shadows.
 */
package com.blogspot.cydelia.wififree;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.blogspot.cydelia.wififree.controller.database.CurrentWiFiHelper;
import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.model.Place;
import com.blogspot.cydelia.wififree.model.WiFi;
import com.blogspot.cydelia.wififree.view.detail.DetailActivity;
import com.blogspot.cydelia.wififree.view.navigation.MainActivity;
import com.blogspot.cydelia.wififree.view.navigation.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main list of MainFragment. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private static final double LAT = 21.0285, LON = 105.8542;
    /**
     * Degrees per metre of latitude, from about 111 km per degree, so near(..., 100) puts a place
     * 0.0009 degrees north of LAT.
     */
    private static final double METRE = 0.000009;   // about one metre of latitude
    /**
     * Set by open(); every helper below reads the list or fragment from it, so a test must open
     * the activity before using them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Device.setUp();
    }

    /** Main as the splash starts it once the location is known. */
    private void openMain() {
        // The extras give a known location and city up front;
        // withoutExtrasTheLocationIsLookedUpThenPlacesLoad covers the case where they are absent.
        open(new Intent(app(), MainActivity.class).putExtra("latitude", LAT).putExtra("longitude", LON)
                .putExtra("currentAddress", "12 Trang Tien").putExtra("currentCity", "Hà Nội"));
    }

    private void open(Intent intent) {
        main = Device.open(MainActivity.class, intent);
    }

    private MainFragment fragment() {
        return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.lv_place);
    }

    /**
     * Builds a fresh view per row through rowText, so the texts follow the adapter's current data
     * in row order; an empty adapter gives an empty list.
     */
    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            texts.add(rowText(list(), i, id));
        }
        return texts;
    }

    private List<String> names() {
        return column(R.id.tv_place_name);
    }

    /**
     * Puts a stored place the given number of metres due north of the test location; 50 m becomes
     * LAT + 0.00045.
     */
    private static Place near(String name, String bssid, String password, double metres) {
        return place(name, bssid, password, LAT + metres * METRE, LON, "Hà Nội");
    }

    @Test
    public void listMergesScanWithStoredPlacesWithinTheDistance() {
        // Library at 100 m and Cafe at 50 m are expected in the list, Far at 2000 m is not.
        store(near("Library", "aa:00:00:00:00:09", "lib-pass", 100), near("Cafe", "aa:00:00:00:00:03", "cafe-pass", 50),
                near("Far", "aa:00:00:00:00:08", "far-pass", 2000));
        connectedTo("Office", "aa:00:00:00:00:04");
        // Half strength is expected to show as the average strength icon checked at the end.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        scanResults(scan("HomeNet", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60),
                scan("Cafe", "aa:00:00:00:00:03", "[WPA-PSK-TKIP]", -60),
                scan("Office", "aa:00:00:00:00:04", "[WPA2-PSK-CCMP]", -60),
                scan("FreeNet", "aa:00:00:00:00:05", "[ESS]", -60));
        openMain();

        // The connected Office comes first, then the scan order, then the stored Library, which no
        // scan carries. Cafe shows once because its stored row has the scanned bssid, and Far is
        // absent.
        assertEquals(Arrays.asList("Office", "HomeNet", "Cafe", "FreeNet", "Library"), names());
        // Scanned rows show a connection state in the address column while the stored Library
        // shows its own address; the password column shows a stored password where one matched and
        // notshare otherwise.
        assertEquals(Arrays.asList(string(R.string.connected), string(R.string.notconnect), string(R.string.notconnect),
                string(R.string.notconnect), "5 Hang Bai"), column(R.id.tv_place_address));
        assertEquals(Arrays.asList(string(R.string.notshare), string(R.string.notshare), "cafe-pass",
                string(R.string.notshare), "lib-pass"), column(R.id.tv_place_password));
        ImageView level = (ImageView) list().getAdapter().getView(0, null, list()).findViewById(R.id.iv_level_wifi);
        assertEquals(R.drawable.ic_wifi_strength_avg, shadowOf(level.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverPlacesWithinTheDistanceAreCopiedAndListed() {
        // The first server row lies 150 m north, the second 5000 m.
        serverRow("aa:00:00:00:00:06", "Bakery", "bread-pw", LAT + 150 * METRE, LON, "Hà Nội");
        serverRow("aa:00:00:00:00:07", "Harbour", "sea-pw", LAT + 5000 * METRE, LON, "Hải Phòng");
        openMain();

        assertEquals(Arrays.asList("Bakery"), names());
        assertEquals("bread-pw", rowText(list(), 0, R.id.tv_place_password));
        // The one server place kept was also written to the local place table, so that table
        // counts one row.
        PlaceHelper helper = new PlaceHelper(app());
        assertEquals(1, helper.getAll().getCount());
    }

    @Test
    public void placesLoadWestAndSouthOfZero() {
        // Both coordinates are negative, to check loading south and west of zero.
        store(place("Harbour", "aa:00:00:00:00:10", "sea-pw", -LAT, -LON, "Lima"));
        open(new Intent(app(), MainActivity.class).putExtra("latitude", -LAT).putExtra("longitude", -LON));
        assertEquals(Arrays.asList("Harbour"), names());
    }

    @Test
    public void withoutExtrasTheLocationIsLookedUpThenPlacesLoad() {
        // No extras, so the fragment takes the looked-up location; the city given in its plain
        // spelling is expected back with Vietnamese marks.
        location(LAT, LON, "Da Nang");
        store(near("Library", "aa:00:00:00:00:09", "lib-pass", 100));
        open(new Intent(app(), MainActivity.class));

        assertEquals(LAT, fragment().latitude, 0);
        assertEquals(LON, fragment().longitude, 0);
        assertEquals("Đà Nẵng", MainFragment.currentCity);
        assertEquals(Arrays.asList("Library"), names());
    }

    @Test
    public void pullToRefreshRescans() throws Exception {
        scanResults(scan("HomeNet", "aa:00:00:00:00:02", "[WPA2-PSK]", -60));
        openMain();
        // The second scan reaches the list only if the refresh really rescans.
        scanResults(scan("HomeNet", "aa:00:00:00:00:02", "[WPA2-PSK]", -60), scan("Guest", "aa:00:00:00:00:0b", "[WPA-PSK]", -60));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so it is read
        // by reflection and called directly instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The list is checked only after idle(), so that work queued by the refresh has run.
        idle();

        assertEquals(Arrays.asList("HomeNet", "Guest"), names());
        // The spinner must be stopped once the new rows are shown.
        assertFalse(refresh.isRefreshing());
    }

    /** Taps the row of a network in range, then Connect in the question. */
    private void startConnect(int row) {
        tapRow(list(), row);
        // Confirms that the question offers to connect before pressing its OK button.
        assertEquals(string(R.string.connect), text(dialog().getWindow().getDecorView(), R.id.btn_question_ok));
        tapIn(R.id.btn_question_ok);
    }

    @Test
    public void connectAddsAndEnablesTheNetworkAndSavesItsPassword() {
        scanResults(scan("Cafe", "aa:00:00:00:00:0a", "[WPA2-PSK-CCMP]", -60));
        openMain();
        startConnect(0);
        // An empty password is refused with a toast, and the dialog stays open for another try.
        type("");
        tapIn(R.id.btn_ok);
        assertEquals(string(R.string.input_password), toast());
        assertTrue(dialog().isShowing());

        type("latte123");
        tapIn(R.id.btn_ok);
        assertEquals(string(R.string.connecting), toast());
        // WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes, as
        // asserted here.
        android.net.wifi.WifiConfiguration config = wifi().getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", config.SSID);
        assertEquals("\"latte123\"", config.preSharedKey);
        // The enabled network must be the one just added.
        assertEquals(config.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
        // The password is also kept locally under the network's bssid.
        assertEquals("latte123", new CurrentWiFiHelper(app()).getPasswordFromBssid("aa:00:00:00:00:0a"));
    }

    @Test
    public void connectUpdatesAPasswordSavedBefore() {
        // A password saved earlier for this bssid and a network already configured under the same
        // name; the saved password is expected to prefill the dialog.
        new CurrentWiFiHelper(app()).insert(new WiFi("aa:00:00:00:00:0a", "old-pass"));
        savedNetwork("Cafe", "old-pass");
        scanResults(scan("Cafe", "aa:00:00:00:00:0a", "[WEP]", -60));
        openMain();
        startConnect(0);
        assertEquals("old-pass", text(dialog().getWindow().getDecorView(), R.id.et_password));
        type("new-pass");
        tapIn(R.id.btn_ok);

        // Index 1, because the network from savedNetwork() holds index 0; a WEP network keeps its
        // key quoted in wepKeys[0].
        android.net.wifi.WifiConfiguration added = wifi().getConfiguredNetworks().get(1);
        assertEquals("\"new-pass\"", added.wepKeys[0]);
        assertEquals(added.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
        assertEquals("new-pass", new CurrentWiFiHelper(app()).getPasswordFromBssid("aa:00:00:00:00:0a"));
    }

    @Test
    public void openNetworkOffersOpenAsItsPassword() {
        // The stale saved password does not win over the open security, so the field shows OPEN.
        new CurrentWiFiHelper(app()).insert(new WiFi("aa:00:00:00:00:05", "stale"));
        scanResults(scan("FreeNet", "aa:00:00:00:00:05", "[ESS]", -60));
        openMain();
        startConnect(0);
        assertEquals("OPEN", text(dialog().getWindow().getDecorView(), R.id.et_password));
    }

    /** A connected network that is not shared, in the list and in range. */
    private void openConnectedOffice() {
        connectedTo("Office", "aa:00:00:00:00:04");
        scanResults(scan("Office", "aa:00:00:00:00:04", "[WPA2-PSK]", -60));
        openMain();
    }

    @Test
    public void disconnectClearsTheConnectedState() {
        openConnectedOffice();
        // Tapping the connected row asks again, and the question's cancel button disconnects.
        tapRow(list(), 0);
        tapIn(R.id.btn_question_cancel);
        assertEquals(string(R.string.notconnect), rowText(list(), 0, R.id.tv_place_address));
    }

    @Test
    public void shareStoresThePlaceAndMarksTheRowShared() {
        // A location is set because sharing needs one; see
        // shareWithoutLocationPromptsForLocationSettings.
        location(LAT, LON, "Hanoi");
        openConnectedOffice();
        tapRow(list(), 0);
        // On a connected row the OK button leads to the share dialog instead of a connect prompt.
        tapIn(R.id.btn_question_ok);
        assertEquals(string(R.string.share), text(dialog().getWindow().getDecorView(), R.id.tv_title));
        type("office-pw");
        tapIn(R.id.btn_ok);

        assertEquals(string(R.string.thanks_share), toast());
        assertEquals("office-pw", rowText(list(), 0, R.id.tv_place_password));
        Place stored = new PlaceHelper(app()).showAll(new PlaceHelper(app()).getAll()).get(0);
        assertEquals("aa:00:00:00:00:04", stored.getBssid());
        assertEquals("office-pw", stored.getPassword());
        // The update time is stored as HH:mm dd/MM/yyyy.
        assertTrue(stored.getUpdate_time().matches("\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
        // A successful share also hides the banner that offers to share.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_check_share).getVisibility());
    }

    @Test
    public void shareWithoutInternetStoresNothing() {
        location(LAT, LON, "Hanoi");
        openConnectedOffice();
        // Goes offline only after the list has loaded, so only the share request finds no
        // connection.
        offline();
        tapRow(list(), 0);
        tapIn(R.id.btn_question_ok);
        type("office-pw");
        tapIn(R.id.btn_ok);

        assertEquals(0, new PlaceHelper(app()).getAll().getCount());
        // The row stays unshared, so no password is shown for it.
        assertEquals(string(R.string.notshare), rowText(list(), 0, R.id.tv_place_password));
    }

    @Test
    public void shareWithoutLocationPromptsForLocationSettings() {
        // With location off the share cannot start, and an alert offers the settings instead.
        locationOff();
        openConnectedOffice();
        tapRow(list(), 0);
        tapIn(R.id.btn_question_ok);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.gps_title), shadowOf(alert).getTitle());
        tap(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void bannerOffersToShareTheConnectedNetwork() {
        location(LAT, LON, "Hanoi");
        openConnectedOffice();
        View banner = main.findViewById(R.id.ll_check_share);
        // The banner names the connected network while it is not shared.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Office", text(main.getWindow().getDecorView(), R.id.tv_check_share));

        // The share button opens the same share dialog prefilled with the network's name; the
        // cancel button then hides the banner.
        tap(main.findViewById(R.id.btn_check_share));
        assertEquals("Office", text(dialog().getWindow().getDecorView(), R.id.tv_name));
        tap(main.findViewById(R.id.btn_check_share_cancel));
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void tapOnASharedPlaceOpensItsDetail() {
        store(near("Library", "aa:00:00:00:00:09", "lib-pass", 100));
        openMain();
        // A stored row that no scan carries opens DetailActivity rather than the connect question.
        tapRow(list(), 0);
        DetailActivity detail = follow(main, DetailActivity.class);
        assertEquals("Library", text(detail.getWindow().getDecorView(), R.id.tv_detail_name));
    }

    @Test
    public void connectedBroadcastReloadsTheList() {
        openMain();
        assertEquals(0, list().getAdapter().getCount());
        store(near("Library", "aa:00:00:00:00:09", "lib-pass", 100));
        // The app's own action, also sent by the connectivity receiver in NetWatcherTest, makes
        // the fragment reload from the store.
        app().sendBroadcast(new Intent("WIFI_CONNECTED_TAG"));
        idle();
        assertEquals(Arrays.asList("Library"), names());
    }

    @Test
    public void connectedBroadcastLooksTheLocationUpWhenItIsUnknown() {
        // Location is off when the activity opens, so it has no position and lists nothing; it is
        // turned on before the broadcast.
        locationOff();
        store(near("Library", "aa:00:00:00:00:09", "lib-pass", 100));
        open(new Intent(app(), MainActivity.class));
        assertEquals(0, list().getAdapter().getCount());

        location(LAT, LON, "Hanoi");
        app().sendBroadcast(new Intent("WIFI_CONNECTED_TAG"));
        idle();
        assertEquals(LAT, fragment().latitude, 0);
        assertEquals(Arrays.asList("Library"), names());
    }

    @Test
    public void scanMatchesByBssidThenBySsidKeyedNameElseAddsARow() {
        // Old name matches its scan by bssid, Kiosk has its name in the bssid slot and matches the
        // scanned SSID, and Shop has a bssid that no scan carries.
        store(near("Old name", "aa:00:00:00:00:01", "p1", 10), near("Kiosk", "Kiosk", "p2", 20),
                near("Shop", "aa:00:00:00:00:0c", "p3", 30));
        scanResults(scan("New name", "aa:00:00:00:00:01", "[WPA2-PSK]", -60), scan("Kiosk", "aa:00:00:00:00:0d", "[WPA2-PSK]", -60),
                scan("Shop", "aa:00:00:00:00:0e", "[WPA2-PSK]", -60));
        openMain();

        // Matched rows take the scanned name and their stored password; the unmatched Shop appears
        // twice, once scanned and unshared and once as the stored row at the end.
        assertEquals(Arrays.asList("New name", "Kiosk", "Shop", "Shop"), names());
        assertEquals(Arrays.asList("p1", "p2", string(R.string.notshare), "p3"), column(R.id.tv_place_password));
        // Kiosk counts as in range, so it shows a connection state instead of an address.
        assertEquals(string(R.string.notconnect), rowText(list(), 1, R.id.tv_place_address));
        assertEquals("5 Hang Bai", rowText(list(), 3, R.id.tv_place_address));
    }

    @Test
    public void securityPrefersWepThenWpa2ThenWpaIgnoringCase() {
        // WEP wins even in lower case after WPA2, WPA2 beats WPA in the same string, and nothing
        // recognised gives OPEN.
        assertEquals("WEP", MainFragment.security("[WPA2-PSK][wep]"));
        assertEquals("WPA2", MainFragment.security("[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
        assertEquals("WPA", MainFragment.security("[wpa-psk-tkip]"));
        assertEquals("OPEN", MainFragment.security("[ESS]"));
    }
}
