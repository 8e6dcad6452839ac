/*
 * Robolectric tests of the detail screen for one stored place. They cover what the screen shows,
 * the connect button's states, the password dialog and the Wi-Fi configurations it adds, the share
 * offer after connecting, reporting a new password, and copying the password. Each test sets the
 * radio state through Device first and then calls openDetail, which stores the place and opens
 * DetailActivity for it. Reporting tests also start a local WifiServer and route HTTP to it
 * through the proxy system properties. tearDown stops the server and clears those properties.
 */
package com.blogspot.cydelia.wififree;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.model.Place;
import com.blogspot.cydelia.wififree.view.detail.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wifiserver.WifiServer;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen of one place. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * One BSSID shared by the scan result, the connection and the stored place, so all three refer
     * to the same network.
     */
    private static final String BSSID = "aa:00:00:00:00:03";
    private DetailActivity detail;
    /**
     * Non-null only in tests that called startServer, which is how tearDown knows whether there is
     * anything to undo.
     */
    private WifiServer server;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            // The proxy properties are JVM-wide, so leaving them set would send later tests' HTTP
            // requests to a stopped port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The detail of a stored place, as the list opens it. */
    private void openDetail(Place place) {
        // The place is stored before the screen opens, because the reporting tests check that the
        // stored row itself changes.
        store(place);
        detail = open(DetailActivity.class, new Intent(app(), DetailActivity.class).putExtra("place", place));
    }

    private void openCafe() {
        openDetail(place("Cafe", BSSID, "cafe-pass", 21.0285, 105.8542, "Hà Nội"));
    }

    private String shown(int id) {
        // Searches the whole window's decor view, so any view of the screen can be read by id.
        return text(detail.getWindow().getDecorView(), id);
    }

    private void tapOn(int id) {
        tap(detail.findViewById(id));
    }

    private void inRange() {
        // A scan that lists the cafe's BSSID; tests without it, such as
        // connectOutOfRangeIsNotAvailable, get the not_avaible toast instead.
        scanResults(scan("Cafe", BSSID, "[WPA2-PSK-CCMP]", -60));
    }

    @Test
    public void showsThePlaceOnTheMapAndDisconnectWhenConnected() {
        inRange();
        connectedTo("Cafe", BSSID);
        openCafe();

        assertEquals("Cafe", shown(R.id.tv_detail_name));
        assertEquals("5 Hang Bai", shown(R.id.tv_detail_address));
        // The stored update time is shown after the update_time label as hours:minutes followed by
        // day/month/year.
        assertEquals(string(R.string.update_time) + " 05:06 04/03/2026", shown(R.id.tv_detail_update_time));
        assertEquals("cafe-pass", shown(R.id.tv_detail_password));
        assertEquals(string(R.string.disconnect), shown(R.id.btn_detail_connect));
        // The map fragment's view is read as a ViewGroup whose first two children are text lines:
        // the camera and the marker.
        ViewGroup map = (ViewGroup) detail.getFragmentManager().findFragmentById(R.id.map_detail).getView();
        // Coordinates are printed with five decimals, so 21.0285 appears as 21.02850, and the
        // camera zoom is 16.
        assertEquals("21.02850, 105.85420, zoom 16.0", line(map, 0));
        assertEquals("Cafe (21.02850, 105.85420)", line(map, 1));

        // Up must finish the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    private static String line(ViewGroup map, int index) {
        return ((android.widget.TextView) map.getChildAt(index)).getText().toString();
    }

    @Test
    public void placeKeyedBySsidIsMatchedByTheNetworkName() {
        scanResults(scan("Kiosk", "aa:00:00:00:00:0d", "[WPA2-PSK]", -60));
        connectedTo("Kiosk", "aa:00:00:00:00:0d");
        // This place's BSSID field holds the name Kiosk, and the button still reads disconnect, so
        // a stored place is also matched to the connected network by SSID.
        openDetail(place("Kiosk", "Kiosk", "kiosk-pw", 21.0, 105.0, "Hà Nội"));
        assertEquals(string(R.string.disconnect), shown(R.id.btn_detail_connect));
    }

    @Test
    public void connectWithTheStoredPassword() {
        inRange();
        openCafe();
        assertEquals(string(R.string.connect), shown(R.id.btn_detail_connect));
        tapOn(R.id.btn_detail_connect);
        // With no password typed, the connect dialog offers the stored one in
        // tv_connect_old_password.
        assertEquals("cafe-pass", text(dialog().getWindow().getDecorView(), R.id.tv_connect_old_password));
        tapIn(R.id.tv_connect_old_password);

        assertEquals(string(R.string.connecting), toast());
        // No network was saved before, so the app's new configuration is at index 0, with its key
        // wrapped in quotes.
        assertEquals("\"cafe-pass\"", wifi().getConfiguredNetworks().get(0).preSharedKey);
    }

    @Test
    public void connectWithANewPasswordThenOfferToShareItOnceConnected() {
        inRange();
        // The saved network takes index 0, which puts the configuration the app adds at index 1.
        savedNetwork("Cafe", "old-pw");
        openCafe();
        tapOn(R.id.btn_detail_connect);
        tapIn(R.id.tv_connect_new_password);
        type("");
        tapIn(R.id.btn_ok);
        // An empty password only gives the input_password toast and adds no configuration.
        assertEquals(string(R.string.input_password), toast());
        type("typed-pw");
        tapIn(R.id.btn_ok);
        android.net.wifi.WifiConfiguration added = wifi().getConfiguredNetworks().get(1);
        assertEquals("\"typed-pw\"", added.preSharedKey);
        // The network the app enables must be the configuration it just added.
        assertEquals(added.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);

        // The app's WIFI_CONNECTED_TAG broadcast after connecting must open the share dialog,
        // prefilled with the typed password.
        app().sendBroadcast(new Intent("WIFI_CONNECTED_TAG"));
        idle();
        android.app.Dialog share = dialog();
        assertEquals(string(R.string.share), text(share.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("typed-pw", text(share.getWindow().getDecorView(), R.id.et_password));
        // A second broadcast must not open another dialog, so the share offer appears once.
        app().sendBroadcast(new Intent("WIFI_CONNECTED_TAG"));
        idle();
        assertSame(share, dialog());
    }

    @Test
    public void connectButtonDisconnectsWhenConnected() {
        inRange();
        connectedTo("Cafe", BSSID);
        openCafe();
        tapOn(R.id.btn_detail_connect);
        // Tapping while connected disconnects, shows the disconnect toast and turns the button
        // back to connect.
        assertEquals(string(R.string.disconnect), toast());
        assertEquals(string(R.string.connect), shown(R.id.btn_detail_connect));
    }

    @Test
    public void connectOutOfRangeIsNotAvailable() {
        openCafe();
        tapOn(R.id.btn_detail_connect);
        assertEquals(string(R.string.not_avaible), toast());
    }

    @Test
    public void reportNeedsAConnection() {
        inRange();
        openCafe();
        // Reporting needs the phone to be connected to this network; in range alone is not enough.
        tapOn(R.id.btn_detail_sendnewpassword);
        assertEquals(string(R.string.not_connect_report), toast());
    }

    /** The Wi-Fi server replacement, reached through the proxy setting. */
    private void startServer() throws Exception {
        // The proxy is pointed at whatever port getPort reports for the server built with 0.
        server = new WifiServer(0);
        // HttpURLConnection routes plain http requests through http.proxyHost and http.proxyPort,
        // so the app reaches the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    private void report(String password) {
        // Opens the report dialog, types the password and confirms.
        tapOn(R.id.btn_detail_sendnewpassword);
        type(password);
        tapIn(R.id.btn_ok);
    }

    @Test
    public void reportedPasswordIsAcceptedAndStored() throws Exception {
        startServer();
        inRange();
        connectedTo("Cafe", BSSID);
        openCafe();
        report("better-pw");

        assertEquals(string(R.string.thanks_share), toast());
        // The server keeps the place under its BSSID, with the reported password in the pass
        // field.
        assertEquals("better-pw", server.getPlace(BSSID).get("pass"));
        assertEquals("better-pw", shown(R.id.tv_detail_password));
        PlaceHelper helper = new PlaceHelper(app());
        // The accepted password must also replace the stored one in the app's database.
        assertEquals("better-pw", helper.showAll(helper.getAll()).get(0).getPassword());
        assertNoShareOfferOnTheConnectedBroadcast();
    }

    private void assertNoShareOfferOnTheConnectedBroadcast() {
        // Keeps the latest dialog, sends the connected broadcast, and requires the same dialog to
        // still be the latest, so no share offer followed.
        android.app.Dialog last = dialog();
        app().sendBroadcast(new Intent("WIFI_CONNECTED_TAG"));
        idle();
        assertSame(last, dialog());
    }

    @Test
    public void refusedReportShowsTheErrorAndKeepsTheStoredPassword() throws Exception {
        startServer();
        // A network with an empty SSID, whose report the server refuses.
        scanResults(scan("", "aa:00:00:00:00:0f", "[WPA2-PSK]", -60));
        connectedTo("", "aa:00:00:00:00:0f");
        openDetail(place("", "aa:00:00:00:00:0f", "hidden-pw", 21.0, 105.0, "Hà Nội"));
        report("better-pw");

        assertEquals(string(R.string.error_share), toast());
        // After a refused report, the server holds no entry for the place and the local password
        // is unchanged.
        assertNull(server.getPlace("aa:00:00:00:00:0f"));
        PlaceHelper helper = new PlaceHelper(app());
        assertEquals("hidden-pw", helper.showAll(helper.getAll()).get(0).getPassword());
        assertNoShareOfferOnTheConnectedBroadcast();
        // The password view keeps the old value, so copying it yields the stored password.
        tapOn(R.id.tv_detail_password);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hidden-pw", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tapOnThePasswordCopiesIt() {
        openCafe();
        // Tapping the password copies it as the clipboard's first item and shows the copy_password
        // toast.
        tapOn(R.id.tv_detail_password);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cafe-pass", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.copy_password), toast());
    }
}
