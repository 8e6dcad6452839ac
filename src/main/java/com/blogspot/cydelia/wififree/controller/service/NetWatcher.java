/*
 * Reacts to a connectivity broadcast by checking whether Wi-Fi is now connected with a non-empty
 * SSID, and if so re-announces the event inside the app as a "WIFI_CONNECTED_TAG" broadcast. When
 * the "report" setting in the "place_setting" preferences is on, it also shows a short toast and
 * posts a status-bar notification that opens MainActivity. onReceive runs the checks in order and
 * hands only the SSID to the private notification builder.
 */
package com.blogspot.cydelia.wififree.controller.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.view.navigation.MainActivity;

/**
 * This class will be invoked when a Wifi connection is established. The intent we
 * registered earlier is passed through as `intent`.
 */
public class NetWatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a connected Wi-Fi network goes on; mobile data changes or a disconnect end here
        // with no broadcast.
        if (wifi != null && wifi.isConnected()) {

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {

                // An empty or null SSID means no usable network name, so neither the broadcast nor
                // the notice is sent.
                if (!TextUtils.isEmpty(info.getSSID())) {
                    Intent send = new Intent("WIFI_CONNECTED_TAG");
                    context.sendBroadcast(send);

                    SharedPreferences shared=context.getSharedPreferences("place_setting",Context.MODE_PRIVATE);
                    // A missing key counts as 1, so reporting stays on until the setting is stored
                    // as 0.
                    int report=shared.getInt("report",1);//1: report, 0: no report
                    if(report==1) {
                        String name = info.getSSID();
                        Toast.makeText(context, context.getString(R.string.connected) + " " + name, Toast.LENGTH_SHORT).show();
                        Notification(context, name);
                    }
                }
            }
        }
    }

    private void Notification(Context context, String ssid) {
        String strText = context.getString(R.string.connected_notification);
        Intent intentOpen = new Intent(context,
                MainActivity.class);
        // With these flags an existing MainActivity on the back stack is brought to the front and
        // reused rather than stacked again.
        intentOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentOpen, 0);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_wifi_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wifi_rec))
                .setTicker(strText).setContentTitle(ssid).setContentText(strText)
                .setContentIntent(pIntent).setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = b.build();
        // The fixed id makes each new connection notice replace the previous one rather than pile
        // up.
        notificationmanager.notify(100, notif);

    }
}
