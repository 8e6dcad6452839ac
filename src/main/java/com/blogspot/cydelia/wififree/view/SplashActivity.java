/*
 * Shows the splash layout, then opens MainActivity. With an internet connection, CallMain reads
 * the address, city and coordinates from GPSTracker on a background thread and passes them to
 * MainActivity as intent extras once done; without one, MainActivity opens after a fixed delay
 * with no extras. In both paths the splash finishes itself so Back does not return to it.
 */
package com.blogspot.cydelia.wififree.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.controller.service.GPSTracker;
import com.blogspot.cydelia.wififree.controller.service.MyWifiController;
import com.blogspot.cydelia.wififree.view.navigation.MainActivity;

/**
 * Class splashActivity
 */
public class SplashActivity extends Activity {
    private String currentAddress, currentCity;
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * These stay 0.0 and are still sent as extras when no location fix is available.
     */
    private Double latitude = 0.0, longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        final GPSTracker gps = new GPSTracker(this);

        //Check Internet. If it has, get current location first. If not, show next activity
        if (MyWifiController.isInternetConnection(this))
            new CallMain().execute(gps);
        else {
            // Posted on the main thread's Handler so the switch happens two seconds later without
            // blocking onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    /* Create an Intent that will start the Menu-Activity. */
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }

    }

    private class CallMain extends AsyncTask<GPSTracker, Void, Void> {
        @Override
        protected Void doInBackground(GPSTracker... params) {
            GPSTracker gps = params[0];

            // get Current Address
            if (gps.canGetLocation()) {
                // Parts are joined with ", " and each null part is skipped, so with a missing
                // country the text ends in a trailing ", ", e.g. street and province alone give
                // "street, province, ".
                StringBuilder sb = new StringBuilder();
                try {
                    if (gps.getAddressLine() != null) {
                        sb.append(gps.getAddressLine() + ", ");
                    }
                    if (gps.getSubAdminArea() != null) {
                        sb.append(gps.getSubAdminArea() + ", ");
                    }
                    if (gps.getAdminArea() != null) {
                        sb.append(gps.getAdminArea() + ", ");
                        // The admin area doubles as the city; it stays null when GPSTracker gives
                        // none.
                        currentCity = gps.getAdminArea();
                    }
                    if (gps.getCountryName() != null) {
                        sb.append(gps.getCountryName());
                    }
                    currentAddress = sb.toString();
                } catch (Exception e) {
                    // If a lookup throws, currentAddress is not assigned and stays null, while
                    // anything already set in currentCity is kept.
                    Log.d("app_debug", e.toString());
                }

                if (gps.getLocation() != null) {
                    //get latitude, longitude
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                }

            }
            // end get address
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so the fields it set are read here and
            // always sent, null or 0.0 when unknown.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            final Bundle data = new Bundle();
            data.putString("currentCity", currentCity);
            data.putString("currentAddress", currentAddress);
            data.putDouble("latitude", latitude);
            data.putDouble("longitude", longitude);
            intent.putExtras(data);
            startActivity(intent);
            SplashActivity.this.finish();
            super.onPostExecute(aVoid);
        }
    }

}
