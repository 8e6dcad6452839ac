/*
 * Static helpers that let Robolectric tests act as the phone's user and radio. Test classes call
 * setUp before each test. They then set location, Wi-Fi scans, saved networks, the current
 * connection and connectivity through the framework's shadows, seed the app's place database and
 * the copied server database, and open, follow, tap and read screens. The geocoder answer lives in
 * one static list that setUp empties, so every Geocoder the app creates sees the latest value set
 * by location. The helpers that act (open, follow, tap, tapRow, tapIn) idle afterwards, so
 * main-looper work posted by the action has run before the test asserts.
 */
package com.blogspot.cydelia.wififree;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.controller.server.ServerHelper;
import com.blogspot.cydelia.wififree.model.Place;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the host as a phone's user and radio would: Wi-Fi, location, geocoder, connectivity,
 * taps, and the screens that the app starts.
 */
public final class Device {
    /** The geocoder's answer; Robolectric's own keeps one per Geocoder instance. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Static, so every Geocoder instance the app creates answers with the value the test set
         * last.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, so the same list comes back for any point.
            // An empty list leaves GPSTracker without an address.
            return addresses;
        }
    }

    /**
     * Only static members, so no instances are made.
     */
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Tasks run on the calling thread; the manifest's permissions are granted as at install. */
    public static void setUp() {
        // With this executor, background work runs inline when executed, and the results reach the
        // UI on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app()).grantPermissions(INTERNET, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE,
                CHANGE_WIFI_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Cleared for each test, so the geocoder finds nothing unless location is called.
        Geocoding.addresses = new ArrayList<>();
    }

    public static void idle() {
        // Runs every task due now on the paused main looper, but not delayed ones, which is why
        // AppTest uses idleFor to move time forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix and the geocoder's address for it. */
    public static void location(double latitude, double longitude, String adminArea) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, so GPSTracker picks the GPS provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The last known location becomes GPSTracker's first fix, since no updates are delivered
        // here.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Trang Tien");
        address.setSubAdminArea("Hoan Kiem");
        address.setAdminArea(adminArea);
        address.setCountryName("Vietnam");
        // Replaces the static answer that every later geocoder lookup returns.
        Geocoding.addresses = Arrays.asList(address);
    }

    public static void locationOff() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, GPSTracker registers nothing and reports that it cannot get a
        // location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    public static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** A network the phone already has saved, with its own password. */
    public static void savedNetwork(String ssid, String password) {
        WifiConfiguration saved = new WifiConfiguration();
        // SSID and key are wrapped in quotes, the same form DetailTest expects in the
        // configurations the app adds.
        saved.SSID = "\"" + ssid + "\"";
        saved.preSharedKey = "\"" + password + "\"";
        // A fresh fake WifiManager puts this first saved network at index 0 of
        // getConfiguredNetworks.
        wifi().addNetwork(saved);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        // level is the signal strength in dBm, so -55 is stronger than -80. capabilities is the
        // security string as Android reports it, and one with only [ESS] lists no security.
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2412);
    }

    public static void scanResults(ScanResult... results) {
        // Replaces the whole scan list, so networks from an earlier call disappear.
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /** Wi-Fi is the connected, active network, joined to the given one. */
    public static void connectedTo(String ssid, String bssid) {
        // One connected NetworkInfo of type Wi-Fi is installed for both lookups below.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Setting it as active and as the TYPE_WIFI info lets
        // MyWifiController.isInternetConnection and getConnection both see a connection.
        shadowOf(connectivity()).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf(wifi()).setConnectionInfo(wifiInfo);
    }

    public static void offline() {
        // A null active network makes MyWifiController.isInternetConnection return false.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    public static Place place(String name, String bssid, String password, double latitude, double longitude, String city) {
        // Every test place gets the same fixed address and update-time strings, which DetailTest
        // checks on screen.
        return new Place(name, bssid, "5 Hang Bai", password, latitude, longitude, city, "2026-03-04 05:06:07");
    }

    public static void store(Place... places) {
        // Inserts through the app's own PlaceHelper, so the screens read these places from the
        // same database they use.
        PlaceHelper helper = new PlaceHelper(app());
        for (Place place : places) {
            helper.insert(place);
        }
    }

    /** A row of the bundled server database, after the app's own first copy of it. */
    public static void serverRow(String sid, String name, String pass, double lat, double lon, String city) {
        // The asset is copied first: createDatabase copies only when no file exists, so a file
        // created here by opening and inserting would be kept instead of the bundled data.
        new ServerHelper(app()).createDatabase();
        // Opened read-write here, although the app's ServerHelper opens it read-only.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("wifi_server.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO wifi_info (sid, name, addr, pass, lat, lon, city, update_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{sid, name, "7 Ly Thai To", pass, lat, lon, city, "2026-02-03 04:05:06"});
        db.close();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs the
        // work the screen posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the last screen started is of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void tapRow(ListView list, int position) {
        // Clicks with a freshly built row view and uses the position as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The text of a view in a row of a list. */
    public static String rowText(ListView list, int position, int id) {
        // getView is called with a null convertView, so each call builds and fills a new row.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Dialog dialog() {
        // The most recently shown dialog, or null when none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the latest dialog. */
    public static void tapIn(int id) {
        // Taps the view and then idles the main looper.
        tap(dialog().findViewById(id));
    }

    /** Types into the latest dialog's password field. */
    public static void type(String password) {
        ((TextView) dialog().findViewById(R.id.et_password)).setText(password);
    }

    public static String toast() {
        // The text of the latest toast, or null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        // Reads the app's string resource, so assertions follow the resources instead of fixed
        // text.
        return app().getString(id);
    }
}
