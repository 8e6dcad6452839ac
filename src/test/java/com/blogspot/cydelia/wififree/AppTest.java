/*
 * Robolectric tests of the app's start, its menu navigation, the banner ads and the analytics
 * tracker. Each test first runs Device.setUp, then sets up the fake phone through Device's
 * helpers: location, Wi-Fi scans and connection, and connectivity. It then opens a screen and
 * follows the activities that screen starts with Device.follow, which also checks the started
 * class. print only writes the visible Wi-Fi rows to standard output; the assertions alone decide
 * each test.
 */
package com.blogspot.cydelia.wififree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.blogspot.cydelia.wififree.view.SplashActivity;
import com.blogspot.cydelia.wififree.view.map.MapActivity;
import com.blogspot.cydelia.wififree.view.navigation.MainActivity;
import com.blogspot.cydelia.wififree.view.navigation.MainFragment;
import com.blogspot.cydelia.wififree.view.navigation.SettingFragment;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the navigation, the banner ads and the analytics tracker. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() {
        // Resets the shared geocoder answer, so an address set by an earlier test cannot leak into
        // this one.
        Device.setUp();
    }

    /** The launcher activity, as the phone's home screen starts it. */
    private static Activity launch() {
        // The package manager's launch intent carries the launcher action and category that the
        // home screen would send; open builds SplashActivity with it.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(SplashActivity.class, intent);
    }

    /** Prints what the main screen shows: one line a row of the Wi-Fi list, then the share banner. */
    private static void print(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_place);
        // rowText builds a fresh row view for each position, so every row in the adapter is
        // printed, not only those on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(rowText(list, i, R.id.tv_place_name) + " | " + rowText(list, i, R.id.tv_place_address)
                    + " | " + rowText(list, i, R.id.tv_place_password));
        }
        View banner = main.findViewById(R.id.ll_check_share);
        if (banner.getVisibility() == View.VISIBLE) {
            System.out.println(string(R.string.share) + ": " + text(banner, R.id.tv_check_share));
        }
    }

    @Test
    public void launchWithInternetPassesTheLocationAndAddressToMain() {
        // Sets up a GPS fix with a geocoded address, a Wi-Fi connection to HomeNet and three scan
        // results, one of them open with only [ESS] as its capabilities.
        location(21.0285, 105.8542, "Hanoi");
        connectedTo("HomeNet", "aa:00:00:00:00:02");
        scanResults(scan("HomeNet", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -55),
                scan("Cafe", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -70), scan("FreeNet", "aa:00:00:00:00:05", "[ESS]", -80));
        Activity splash = launch();
        MainActivity main = follow(splash, MainActivity.class);
        print(main);
        Bundle extras = main.getIntent().getExtras();
        // The expected city is the app's own name for the geocoded admin area. The expected
        // address joins the address line, the sub-admin area, that city and the country with
        // commas.
        assertEquals("Hà Nội", extras.getString("currentCity"));
        assertEquals("12 Trang Tien, Hoan Kiem, Hà Nội, Vietnam", extras.getString("currentAddress"));
        assertEquals(21.0285, extras.getDouble("latitude"), 0);
        assertEquals(105.8542, extras.getDouble("longitude"), 0);
        // After starting MainActivity, the splash screen must be finishing.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchOfflineStartsMainAfterTwoSecondsWithoutExtras() {
        offline();
        Activity splash = launch();
        // Offline, MainActivity must start exactly at 2000 ms of main-looper time. Nothing is
        // started after 1900 ms, and the next 100 ms bring the total to 2000 and the start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // When the start is offline, no extras are passed.
        assertNull(follow(splash, MainActivity.class).getIntent().getExtras());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void menuSwitchesListAndSettingsAndOpensTheMapWhichUpCloses() {
        // The map intent must echo these coordinates, so they are given as extras here instead of
        // through a GPS fix.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("latitude", 21.5).putExtra("longitude", 105.5);
        MainActivity main = open(MainActivity.class, intent);
        Fragment list = shown(main);
        assertTrue(list instanceof MainFragment);

        // clickMenuItem goes through onOptionsItemSelected; idle lets the pending fragment
        // transaction commit before the check.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        idle();
        assertTrue(shown(main) instanceof SettingFragment);
        shadowOf(main).clickMenuItem(R.id.action_map);
        MapActivity map = follow(main, MapActivity.class);
        assertEquals(21.5, map.getIntent().getDoubleExtra("latitude", 0), 0);
        assertEquals(105.5, map.getIntent().getDoubleExtra("longitude", 0), 0);
        assertEquals(300, map.getIntent().getIntExtra("distance", 0));
        // Up in MapActivity must finish it.
        shadowOf(map).clickMenuItem(android.R.id.home);
        assertTrue(map.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_list);
        idle();
        // assertSame proves that the list item reuses the first MainFragment instead of creating a
        // new one.
        assertSame(list, shown(main));
    }

    /**
     * Checks the ad view's unit id against the string resource, its banner size, and that a load
     * is in progress. It then drives the activity through pause, resume, stop and destroy, so the
     * ad's lifecycle handling runs too.
     */
    private static void assertBannerLoads(ActivityController<? extends Activity> controller) {
        AdView adView = (AdView) controller.get().findViewById(R.id.adView);
        assertEquals(string(R.string.ad_unit_id), adView.getAdUnitId());
        assertEquals(AdSize.BANNER, adView.getAdSize());
        assertTrue(adView.isLoading());
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void bannerAdLoadsOnMainDetailAndMap() {
        assertBannerLoads(Robolectric.buildActivity(MainActivity.class).setup());
        // DetailActivity is given a place extra, as opening a place from the list would supply;
        // MapActivity is built without extras.
        Intent detail = new Intent(app(), com.blogspot.cydelia.wififree.view.detail.DetailActivity.class)
                .putExtra("place", place("Cafe", "aa:bb:cc:dd:ee:01", "pw", 21, 105, "Hà Nội"));
        assertBannerLoads(Robolectric.buildActivity(com.blogspot.cydelia.wififree.view.detail.DetailActivity.class, detail).setup());
        assertBannerLoads(Robolectric.buildActivity(MapActivity.class).setup());
    }

    @Test
    public void oneTrackerIsMadeOnFirstUse() {
        MyApplication application = (MyApplication) app();
        Tracker tracker = application.getDefaultTracker();
        assertSame(tracker, application.getDefaultTracker());
        // &tid is the tracking id parameter of the tracker; the first assertion requires
        // getDefaultTracker to return the same object on repeated calls.
        assertEquals("UA-00000000-0", tracker.get("&tid"));
    }
}
