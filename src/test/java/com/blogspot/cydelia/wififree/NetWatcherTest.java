/*
 * Checks the receiver for connectivity changes. With the device connected to Cafe, a
 * CONNECTIVITY_ACTION broadcast must lead to the app's WIFI_CONNECTED_TAG broadcast. Unless the
 * report setting is 0, it must also show a toast and post a notification that opens MainActivity.
 */
package com.blogspot.cydelia.wififree;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.blogspot.cydelia.wififree.view.navigation.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The receiver that the manifest registers for connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class NetWatcherTest {
    @Before
    public void setUp() {
        Device.setUp();
        // Each test starts connected, so a connectivity change reads as a Wi-Fi connection.
        connectedTo("Cafe", "aa:00:00:00:00:03");
    }

    private static void connectivityChanged() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() lets the receiver finish before the test looks at broadcasts, toasts and
        // notifications.
        idle();
    }

    private static boolean broadcastConnected() {
        // Robolectric records each broadcast the app sends; returns true as soon as one carries
        // the app's action.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("WIFI_CONNECTED_TAG".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void wifiConnectedIsBroadcastToastedAndNotified() {
        connectivityChanged();
        assertTrue(broadcastConnected());
        // The SSID appears in quotes after the connected text.
        assertEquals(string(R.string.connected) + " \"Cafe\"", toast());
        // The notification is looked up by its id, 100.
        Notification notification = shadowOf(notifications()).getNotification(100);
        assertEquals(string(R.string.connected_notification), shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withReportingOffOnlyTheBroadcastIsSent() {
        // A report value of 0 in the place_setting preferences silences the toast and notification
        // but not the broadcast.
        app().getSharedPreferences("place_setting", 0).edit().putInt("report", 0).commit();
        connectivityChanged();
        assertTrue(broadcastConnected());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
