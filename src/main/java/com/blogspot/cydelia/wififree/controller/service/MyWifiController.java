/*
 * Reads the device's connection state for the app. isInternetConnection accepts any connected
 * active network, not only Wi-Fi. getWifiInfo and getWifiName both go through getConnection, which
 * asks WifiManager for details only after ConnectivityManager reports Wi-Fi as connected. A Wi-Fi
 * radio that is switched on but not joined to a network therefore yields null.
 */
package com.blogspot.cydelia.wififree.controller.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MyWifiController {
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return active != null && active.isConnected();
    }

    /**
     * The current connection, or null when Wi-Fi is not connected.
     */
    private static WifiInfo getConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null || !wifi.isConnected()) {
            return null;
        }
        // WifiManager is taken from the application context, not from whatever context the caller
        // passes.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * BSSID of the connected Wi-Fi network, or null.
     */
    public static String getWifiInfo(Context context) {
        WifiInfo info = getConnection(context);
        return info == null ? null : info.getBSSID();
    }

    /**
     * SSID of the connected Wi-Fi network without the quotes WifiInfo adds, or null.
     */
    public static String getWifiName(Context context) {
        WifiInfo info = getConnection(context);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Quotes are stripped only when the value starts and ends with one and is longer than one
        // character. For example, the 6 characters of Cafe in quotes become Cafe through
        // substring(1, 5). A lone quote character, where substring(1, 0) would throw, is returned
        // unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
