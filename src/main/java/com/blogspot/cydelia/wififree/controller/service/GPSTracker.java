/*
 * Keeps the phone's latest location and turns it into address parts on demand. The constructor
 * picks the GPS provider, or the network provider when GPS is off, registers itself for updates
 * and seeds the fix with that provider's last known location. onLocationChanged then replaces the
 * fix. All address getters share one Geocoder lookup, made on the first call that finds a fix and
 * kept for every later call. The constructor must run on a thread with a Looper, because
 * requestLocationUpdates without one delivers updates through the calling thread's Looper.
 */
package com.blogspot.cydelia.wififree.controller.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.controller.control.CityController;

import java.util.List;
import java.util.Locale;

/**
 * Class GPSTracker: the current location from the GPS or network provider and its address parts
 */
public class GPSTracker implements LocationListener {
    /**
     * Passed to requestLocationUpdates as the least time in milliseconds and the least distance in
     * metres between delivered updates.
     */
    private static final long MIN_TIME_UPDATES = 60000;     // 1 minute
    private static final float MIN_DISTANCE_UPDATES = 10;   // 10 meters

    private final Context context;
    /**
     * Set only in the constructor, true when a provider was enabled at that moment. It never
     * changes later, since the provider callbacks below do nothing.
     */
    private boolean canGetLocation = false;
    /**
     * Can stay null even while canGetLocation is true, until the provider has a fix; getLatitude
     * and getLongitude read it directly.
     */
    private Location location;
    private Address address;
    /**
     * Marks that the single geocoder lookup has been tried, whether or not it found an address.
     */
    private boolean geocoded = false;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        // With neither provider enabled nothing is registered, location stays null and
        // canGetLocation stays false.
        if (provider != null) {
            canGetLocation = true;
            locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
            location = locationManager.getLastKnownLocation(provider);
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Needs a fix, so check getLocation() for null before calling this or getLongitude.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * The geocoder's first address for the location, looked up once. Null when unknown.
     */
    private synchronized Address getAddress() {
        if (!geocoded && location != null) {
            // The flag is set before the call, so a lookup that throws or finds nothing is not
            // repeated. An address found for the first fix is also kept after later fixes arrive.
            // Because the method is synchronized, concurrent first calls make one lookup.
            geocoded = true;
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // getFromLocation blocks until the lookup ends. Asking for one result makes index
                // 0 the only candidate.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                Log.d("wifi_free", "Geocoder: " + e.toString());
            }
        }
        return address;
    }

    public String getAddressLine() {
        Address address = getAddress();
        return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
    }

    public String getSubAdminArea() {
        Address address = getAddress();
        return address == null ? null : address.getSubAdminArea();
    }

    /**
     * The admin area under the app's own city name.
     */
    public String getAdminArea() {
        Address address = getAddress();
        // A null address gives null without calling CityController.getCity.
        return address == null ? null : CityController.getCity(address.getAdminArea());
    }

    public String getCountryName() {
        Address address = getAddress();
        return address == null ? null : address.getCountryName();
    }

    /**
     * Says that location is off and offers its settings.
     */
    public void showSettingsAlert() {
        // Needs an Activity context, since the dialog is shown in its window and the settings
        // screen is started from it. Cancel only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_title)
                .setMessage(R.string.gps_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    /**
     * Provider status changes are ignored, so canGetLocation keeps the value it got at
     * construction.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
