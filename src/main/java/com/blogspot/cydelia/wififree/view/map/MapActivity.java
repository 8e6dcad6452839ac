/*
 * Shows a Google map centred on coordinates passed in the launching intent, marks the places that
 * PlaceHelper.showDistance returns, and opens a detail screen when a marker's info window is
 * tapped. onCreate reads the extras, sets up the map and its camera, and loads an ad. Each
 * onPostResume reloads the places in the Database task, which then clears and redraws the markers.
 * listPlaceMap is shared state: the Database task replaces it, and the info-window listener
 * searches it to map a tapped marker back to its Place.
 */
package com.blogspot.cydelia.wififree.view.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.model.Place;
import com.blogspot.cydelia.wififree.view.detail.DetailActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapActivity extends AppCompatActivity {
    /**
     * Shown in initGM and dismissed by the map-loaded callback; the user can also cancel it.
     */
    private ProgressDialog myProgress;
    /**
     * Read from the intent extras; if the extras are missing, the exception is logged and both
     * stay 0.0.
     */
    private double latitude, longitude;
    private GoogleMap map;
    /**
     * Index-aligned with nothing; markers are matched back to entries by title, snippet and
     * position, not by index.
     */
    private ArrayList<Place> listPlaceMap;
    private AdView mAdView;
    /**
     * Search radius handed to showDistance; it stays 0 when the extras are missing.
     */
    private int distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.background));
        actionBar.setBackgroundDrawable(colorDrawable);

        try {
            // getExtras returns null when the intent carries no extras, and the NPE is caught
            // below; a bundle without a key yields 0.0 or 0 instead.
            Bundle bundle = getIntent().getExtras();
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            distance = bundle.getInt("distance");
        } catch (Exception e) {
            Log.d("wififreelog", "Map: " + e.toString());
        }

        // initGM must run first because initCurrent uses map. If initGM throws, the camera move is
        // skipped too, and with no map initMarker draws nothing.
        try {
            initGM();
            initCurrent();
        } catch (Exception e) {
            Log.d("wififreelog", "Map: " + e.toString());
        }

        // Runs even when map setup failed, because that failure is caught above.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Sets up the map UI and the tap handler; the loading dialog is shown first so it covers the
     * time until onMapLoaded fires.
     */
    private void initGM() {
        myProgress = new ProgressDialog(this);
        myProgress.setMessage(getResources().getString(R.string.loading));
        myProgress.setCancelable(true);
        myProgress.show();

        // google map
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

        // finish load map
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                myProgress.dismiss();
            }
        });

        // standard view
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // zoom buttons
        map.getUiSettings().setZoomControlsEnabled(true);

        // enable location
        map.setMyLocationEnabled(true);

        // set Listener for info Marker
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The marker's title and snippet hold the place name and password, as set in
                // initMarker.
                String name = marker.getTitle();
                String password = marker.getSnippet();
                LatLng latLng = marker.getPosition();


                // Every entry with the same name, password and exact position launches its own
                // Detail task, so duplicate places open the screen more than once.
                for (int i = 0; i < listPlaceMap.size(); i++) {
                    if (listPlaceMap.get(i).getName().equals(name) && listPlaceMap.get(i).getPassword().equals(password)) {
                        LatLng latLngi = new LatLng(listPlaceMap.get(i).getLatitude(), listPlaceMap.get(i)
                                .getLongitude());
                        // LatLng equality compares exact doubles, which holds here because markers
                        // are built from the same Place values.
                        if (latLngi.equals(latLng)) {
                            try {
                                new Detail().execute(listPlaceMap.get(i));
                            } catch (Exception e) {
                                Log.d("wififreelog", "Error Call Detail From Map: " + e.toString());
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Both camera moves target the same point; the final zoom requested is 16, after a first move
     * at zoom 13.
     */
    private void initCurrent() {
        LatLng currentLocation = new LatLng(latitude, longitude);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)
                .zoom(16)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void initDatabase() {
        // The list is emptied before the task runs, so taps during a reload match nothing until
        // the new list arrives.
        listPlaceMap = new ArrayList<>();
        new Database().execute();
    }

    /**
     * Rebuilds all markers from listPlaceMap; the null check covers a map that failed to
     * initialise in onCreate.
     */
    private void initMarker() {
        if (map == null) {
            return;
        }

        try {
            map.clear();
        } catch (Exception e) {
            Log.d("wififreelog", e.toString());
        }

        for (int i = 0; i < listPlaceMap.size(); i++) {

            Place place = listPlaceMap.get(i);
            LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());

            // add Marker
            MarkerOptions option = new MarkerOptions();
            option.title(place.getName());
            option.snippet(place.getPassword());
            option.position(latLng);
            Marker nearMarker = map.addMarker(option);
            // Google Maps shows only one info window at a time, so the last place added keeps its
            // window open.
            nearMarker.showInfoWindow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        try {
            initDatabase();
        } catch (Exception e) {
            Log.d("wififreelog", "Map: " + e.toString());
        }
        super.onPostResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private class Database extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            PlaceHelper placeHelper = new PlaceHelper(MapActivity.this);

            Cursor result = placeHelper.getAll();
            listPlaceMap = placeHelper.showDistance(result, latitude, longitude, distance);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, where map calls are allowed.
            initMarker();
        }
    }

    /**
     * Shows a loading dialog, starts DetailActivity with the Place under the "place" extra, then
     * dismisses the dialog.
     */
    private class Detail extends AsyncTask<Place, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MapActivity.this, "",
                    getResources().getString(R.string.loading));
            dialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Place... params) {
            // Only the first argument is used; execute is always called with one Place.
            Place place = params[0];
            Intent intent = new Intent(MapActivity.this, DetailActivity.class);
            intent.putExtra("place", place);
            startActivity(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
