/*
 * Robolectric tests for the settings screen of MainActivity. setUp stores three places in two
 * cities, opens the activity and clicks the settings menu item. Each test then taps views through
 * the static Device helpers and checks shown texts, toasts, list rows and the "place_setting"
 * shared preferences. Stored values are read after switching to the list screen, then checked
 * again after settings is reopened.
 */
package com.blogspot.cydelia.wififree;

import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.view.navigation.MainActivity;
import com.blogspot.cydelia.wififree.view.navigation.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Device.setUp();
        // Two places share Hà Nội, so the city list should show Hà Nội with 2, Đà Nẵng with 1, and
        // a total of 3.
        store(place("Library", "aa:00:00:00:00:09", "p1", 21.03, 105.85, "Hà Nội"),
                place("Cafe", "aa:00:00:00:00:03", "p2", 21.03, 105.85, "Hà Nội"),
                place("Beach", "aa:00:00:00:00:07", "p3", 16.05, 108.2, "Đà Nẵng"));
        main = open(MainActivity.class, null);
        showSettings();
    }

    private void showSettings() {
        // idle follows every menu click so that views are looked up only after the click's pending
        // work has run.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        idle();
    }

    private String shown(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private ListView cities() {
        return (ListView) main.findViewById(R.id.lv_place_saved);
    }

    @Test
    public void showsCitiesAndDeletesATappedOne() {
        assertEquals("3", shown(R.id.tv_number_place));
        assertEquals("Hà Nội", rowText(cities(), 0, R.id.tv_city_name));
        assertEquals("2", rowText(cities(), 0, R.id.tv_city_count));
        assertEquals("Đà Nẵng", rowText(cities(), 1, R.id.tv_city_name));
        assertEquals("1", rowText(cities(), 1, R.id.tv_city_count));

        // Tapping the Hà Nội row opens a confirm dialog titled with the delete string and the
        // city. After OK, only the single Đà Nẵng place remains.
        tapRow(cities(), 0);
        assertEquals(string(R.string.delete) + " Hà Nội", text(dialog().getWindow().getDecorView(), R.id.tv_question_title));
        tapIn(R.id.btn_question_ok);
        assertEquals(string(R.string.deleted), toast());
        assertEquals("1", shown(R.id.tv_number_place));
        assertEquals(1, cities().getAdapter().getCount());
        assertEquals("Đà Nẵng", rowText(cities(), 0, R.id.tv_city_name));
    }

    @Test
    public void deleteThatRemovesNothingShowsTheError() {
        tapRow(cities(), 1);
        // The city is deleted straight from the database while the dialog is open, so the
        // confirmed delete removes nothing and the error toast is expected.
        new PlaceHelper(app()).deleteCity("Đà Nẵng");
        tapIn(R.id.btn_question_ok);
        assertEquals(string(R.string.error_delete), toast());
    }

    /**
     * Opens the distance dialog, taps the given button `taps` times, then closes it with either OK
     * or cancel.
     */
    private void setDistance(int taps, int button, int closing) {
        tap(main.findViewById(R.id.ll_distance));
        for (int i = 0; i < taps; i++) {
            tapIn(button);
        }
        tapIn(closing);
    }

    private SharedPreferences settings() {
        return app().getSharedPreferences("place_setting", 0);
    }

    @Test
    public void reportSwitchAndDistanceAreSavedShownAgainAndUsed() {
        tap(main.findViewById(R.id.sw_wifi_report));
        setDistance(2, R.id.tv_distance_add, R.id.btn_distance_ok);
        assertEquals("500 m", shown(R.id.tv_distance));

        shadowOf(main).clickMenuItem(R.id.action_list);
        idle();
        // The getInt defaults differ from the expected values, so these checks fail if a key was
        // never written.
        assertEquals(0, settings().getInt("report", 1));
        assertEquals(500, settings().getInt("distance", 0));
        // The container fragment is cast to MainFragment to check that it uses the new distance.
        assertEquals(500, ((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).distance);

        showSettings();
        assertFalse(((SwitchCompat) main.findViewById(R.id.sw_wifi_report)).isChecked());
        assertEquals("500 m", shown(R.id.tv_distance));
    }

    @Test
    public void distanceStopsAt100And1000AndCancelKeepsIt() {
        // Enough sub and add taps are made that the shown value should stop at 100 m and at 1000
        // m.
        setDistance(3, R.id.tv_distance_sub, R.id.btn_distance_ok);
        assertEquals("100 m", shown(R.id.tv_distance));
        setDistance(12, R.id.tv_distance_add, R.id.btn_distance_ok);
        assertEquals("1000 m", shown(R.id.tv_distance));
        // A sub tap followed by cancel must leave 1000 m, both on screen and in the stored
        // preference.
        setDistance(1, R.id.tv_distance_sub, R.id.btn_distance_cancel);
        assertEquals("1000 m", shown(R.id.tv_distance));
        shadowOf(main).clickMenuItem(R.id.action_list);
        idle();
        assertEquals(1000, settings().getInt("distance", 0));
    }
}
