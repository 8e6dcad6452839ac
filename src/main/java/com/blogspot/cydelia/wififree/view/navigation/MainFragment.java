/*
 * Builds the main list of nearby Wi-Fi networks and lets the user connect to, disconnect from or
 * share a network's password. Places read from the local database (listDatabase) are merged with
 * the device's Wi-Fi scan results (ScanWiFi), and saved passwords from listWiFi are applied to new
 * entries, to form listPlace, which backs the list view and the share banner. onResume drives the
 * loading: scanWifi runs at once, then a database reload and a server fetch if coordinates are
 * known, or a location lookup first if they are not. Each database reload ends in a new scan
 * merge, so data from the server or the location lookup reaches the screen through that path. Taps
 * then branch by entry state into detail, connect or disconnect/share dialogs, all of which update
 * listPlace in place and redraw.
 */
package com.blogspot.cydelia.wififree.view.navigation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.controller.adapter.ListPlaceAdapter;
import com.blogspot.cydelia.wififree.controller.control.ListPlaceController;
import com.blogspot.cydelia.wififree.controller.control.ListWifiController;
import com.blogspot.cydelia.wififree.controller.database.CurrentWiFiHelper;
import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.controller.server.ServerQuery;
import com.blogspot.cydelia.wififree.controller.service.GPSTracker;
import com.blogspot.cydelia.wififree.controller.service.MyWifiController;
import com.blogspot.cydelia.wififree.model.Place;
import com.blogspot.cydelia.wififree.model.UrlScan;
import com.blogspot.cydelia.wififree.model.UrlShare;
import com.blogspot.cydelia.wififree.model.WiFi;
import com.blogspot.cydelia.wififree.view.detail.DetailActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * Assigned in scanWifi and used by ScanWiFi, Connect and disconnect, so those need a scanWifi
     * call to have run first; onResume makes one.
     */
    private WifiManager mainWifi;
    private List<ScanResult> wifiList;

    /**
     * A value of 0 for either coordinate is treated as "location unknown" by onResume, the
     * broadcast receiver and GetLocation. The values come from the activity's intent extras or
     * from GetLocation and feed the database filter, the server queries and every scanned Place.
     */
    public double latitude, longitude;
    /**
     * Static, so the value is shared by every instance of this fragment; it is overwritten by the
     * intent extras and by GetLocation's admin area.
     */
    public static String currentCity;
    private String currentAddress;
    /**
     * Radius passed to the database filter and server queries; read from preferences in
     * checkDistance, with 300 as the default.
     */
    public int distance;

    /**
     * Entries shown in the list and read by taps, share and disconnect. scanWifi resets it to the
     * database entries, and ScanWiFi.onPostExecute replaces it with the merged list.
     */
    private ArrayList<Place> listPlace = new ArrayList<>();
    /**
     * Places from the local database near the current coordinates, set by the Database task; each
     * scan merge starts from a copy of this list.
     */
    private ArrayList<Place> listDatabase = new ArrayList<>();
    /**
     * Saved BSSID/password pairs, reloaded on each scanWifi and consulted by ScanWiFi and Connect.
     */
    private ArrayList<WiFi> listWiFi = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private ListView lv_place;
    /**
     * Banner offering to share the connected network when it is not yet shared; filled and shown
     * by checkShare.
     */
    private LinearLayout ll_check_share;
    private TextView tv_check_share;
    private Button btn_check_share, btn_check_share_cancel;
    private AdView mAdView;

    /**
     * Maps a scan result's capabilities string to one of WEP, WPA2, WPA or OPEN, ignoring case. A
     * null argument throws here.
     */
    public static String security(String cap) {
        String result;

        // The order of tests matters: every WPA2 string also contains "wpa", so testing WPA before
        // WPA2 would label WPA2 networks WPA. For example "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"
        // gives WPA2, and "[ESS]" gives OPEN.
        if (cap.toLowerCase().contains("WEP".toLowerCase()))

            result = "WEP";

        else if (cap.toLowerCase().contains("WPA2".toLowerCase()))

            result = "WPA2";

        else if (cap.toLowerCase().contains("WPA".toLowerCase()))

            result = "WPA";

        else

            result = "OPEN";
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(getActivity(),
                getResources().getString(R.string.scanning),
                Toast.LENGTH_SHORT).show();
        // If the intent has no extras, getExtras returns null and the catch leaves the coordinates
        // at 0 and the address and city unchanged, which later sends onResume down the location
        // lookup path.
        try {

            Bundle extras = getActivity().getIntent().getExtras();
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            currentAddress = extras.getString("currentAddress");
            currentCity = extras.getString("currentCity");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run before anything that calls showListView or checkShare, and checkDistance
        // must set distance before onResume starts the queries that use it.
        initUI(view);
        checkDistance();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull to refresh only re-merges a fresh scan with the cached listDatabase; it
                // does not reload the database or the server. The spinner is cleared in
                // ScanWiFi.onPostExecute.
                refreshLayout.setRefreshing(true);
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.scanning),
                        Toast.LENGTH_SHORT).show();
                scanWifi();
            }
        });

        initializeBannerAds(view);
    }

    /**
     * Google Ads : Initialize Banner Ads
     */
    private void initializeBannerAds(View view) {
        // The ad view is kept in a field so onResume, onPause and onDestroy can forward the
        // lifecycle to it; those checks for null cover calls made before the view exists.
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Design UI
     */
    private void initUI(View view) {
        lv_place = (ListView) view.findViewById(R.id.lv_place);
        lv_place.setOnItemClickListener(itemClickListener);

        ll_check_share = (LinearLayout) view.findViewById(R.id.ll_check_share);
        btn_check_share = (Button) view.findViewById(R.id.btn_check_share);
        btn_check_share_cancel = (Button) view.findViewById(R.id.btn_check_share_cancel);
        tv_check_share = (TextView) view.findViewById(R.id.tv_check_share);
    }

    /**
     * Opens a different flow depending on the tapped entry's state in listPlace.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                Place place = listPlace.get(position);
                // Shared is tested first, so a network that is both shared and connected opens the
                // detail screen rather than the disconnect/share dialog.
                if (place.isShared()) {

                    new Detail().execute(place);

                } else if (place.isConnected()) {

                    dialogSelectConnected(place);

                } else {

                    dialogSelectNotConnected(place);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a fresh adapter over the current listPlace each time, because scans replace the list
     * object rather than editing the one the old adapter holds.
     */
    private synchronized void showListView() {

        try {
            lv_place.setAdapter(null);
            ListPlaceAdapter adapter = new ListPlaceAdapter(getActivity(), listPlace);
            lv_place.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("wifi_free", "Error listview" + e.toString());
        }
    }

    /**
     * Dialog connect
     */

    private void dialogSelectNotConnected(final Place place) {

        // Asks whether to connect to a network that is not connected; confirming opens the
        // password dialog via dialogConnect.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_question_title);
        tv_title.setText(place.getName());


        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_question_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_question_ok);

        btn_cancel.setText(R.string.cancel);
        btn_ok.setText(R.string.connect);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogConnect(getResources().getString(R.string.connect), place);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Password dialog for connecting. On a non-empty password it writes the password into the
     * given Place and starts the Connect task; on an empty one it shows a toast and stays open.
     */
    private void dialogConnect(String title, final Place place) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_connect);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);

        final EditText et_password = (EditText) dialog.findViewById(R.id.et_password);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        tv_title.setText(title);
        tv_name.setText(place.getName());

        // Prefilled with the password found during the scan: a saved one from listWiFi, or "OPEN"
        // for open networks, which passes the empty check below while Connect ignores it for open
        // networks.
        et_password.setText(place.getPassword());

        btn_cancel.setText(R.string.cancel);
        btn_ok.setText(R.string.connect);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String password = et_password.getText().toString();

                if (!password.equals("")) {

                    place.setPassword(password);

                    connect(place);
                    dialog.dismiss();

                } else {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.input_password),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Connection runs in the Connect task off the main thread; the result is reported by toast in
     * its onPostExecute.
     */
    private void connect(Place place) {
        new Connect().execute(place);
    }

    /**
     * Dialog for the connected network, reusing the question layout with its cancel button
     * relabelled "disconnect" and its OK button relabelled "share".
     */
    private void dialogSelectConnected(final Place place) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_question_title);
        tv_title.setText(place.getName());


        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_question_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_question_ok);

        btn_cancel.setText(R.string.disconnect);
        btn_ok.setText(R.string.share);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disconnect(place);
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Get Location
                GPSTracker gps = new GPSTracker(getActivity());

                // Sharing needs a location; without one the GPS settings alert is shown and no
                // share dialog opens.
                if (gps.canGetLocation()) {

                    dialogShare(getResources().getString(R.string.share), place);

                } else {

                    gps.showSettingsAlert();
                }

                // The question dialog closes in both branches, so after the settings alert the
                // user has to tap the entry again.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Dialog Share
     */
    private void dialogShare(String title, final Place place) {

        // Password dialog for sharing, built on the same layout as dialogConnect but ending in
        // share(place) instead of Connect.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_connect);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);

        final EditText et_password = (EditText) dialog.findViewById(R.id.et_password);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        tv_title.setText(title);
        tv_name.setText(place.getName());

        et_password.setText(place.getPassword());


        btn_cancel.setText(R.string.cancel);
        btn_ok.setText(R.string.send);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String password = et_password.getText().toString();

                if (!password.equals("")) {

                    // Writes into the passed Place object itself, so the entered password is set
                    // before share stores it.
                    place.setPassword(password);

                    share(place);
                    dialog.dismiss();

                } else {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.input_password),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });


        dialog.show();
    }

    /**
     * Disconnect WiFi
     */
    private void disconnect(Place place) {

        // Drops the current Wi-Fi association and clears the connected flag locally, without
        // waiting for a new scan.
        mainWifi.disconnect();

        // The place is expected to be in listPlace; the found index is used directly.
        int index = ListPlaceController.isExists(listPlace, place);

        listPlace.get(index).setConnected(false);

        showListView();

        checkShare();

    }


    /**
     * Shared WiFi
     */
    private void share(final Place place) {

        // Nothing happens, and no message appears, when there is no internet connection.
        if (MyWifiController.isInternetConnection(getActivity())) {

            PlaceHelper placeHelper = new PlaceHelper(getActivity());

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String update_time = sdf.format(date);

            place.setUpdate_time(update_time);
            // The place is stored in the local database with the current time as its update time,
            // formatted like "2000-01-31 13:05:09".
            placeHelper.insert(place);

            Toast.makeText(getActivity(), R.string.thanks_share, Toast.LENGTH_SHORT).show();

            // The listPlace entry is marked shared and given the password and time, so the next
            // tap opens the detail screen and checkShare hides the banner for it.
            int index = ListPlaceController.isExists(listPlace, place);

            listPlace.get(index).setShared(true);
            listPlace.get(index).setPassword(place.getPassword());
            listPlace.get(index).setUpdate_time(update_time);

            showListView();

            checkShare();

        }
    }

    /**
     * Shows the share banner for a connected entry that is not yet shared, or hides it when there
     * is none.
     */
    private void checkShare() {

        boolean check = true;

        for (int i = 0; i < listPlace.size(); i++) {

            // Each match overwrites the banner text and listeners, so with several such entries
            // the banner shows the last one in list order.
            if (!listPlace.get(i).isShared() && listPlace.get(i).isConnected()) {

                check = false;

                final Place place = listPlace.get(i);

                ll_check_share.setVisibility(View.VISIBLE);
                tv_check_share.setText(place.getName());

                btn_check_share_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_check_share.setVisibility(View.INVISIBLE);
                    }
                });

                btn_check_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Get Location
                        GPSTracker gps = new GPSTracker(getActivity());

                        if (gps.canGetLocation()) {

                            dialogShare(getResources().getString(R.string.share), place);

                        } else {

                            gps.showSettingsAlert();
                        }
                    }
                });
            }
        }

        // INVISIBLE hides the banner while keeping its space in the layout.
        if (check) {
            ll_check_share.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Background thread scan nearby area using Location
     */
    private class GetLocation extends AsyncTask<GPSTracker, Void, Void> {

        @Override
        protected Void doInBackground(GPSTracker... params) {

            // Runs reverse geocoding through the tracker in the background and stores the results
            // in the fragment's fields.
            GPSTracker gps = params[0];

            StringBuilder sb = new StringBuilder();
            try {
                // Joins the parts that are present with ", ", such as "Line, SubArea, Area,
                // Country". A missing country leaves a trailing ", ", and an exception midway
                // keeps currentAddress unchanged.
                if (gps.getAddressLine() != null) {
                    sb.append(gps.getAddressLine() + ", ");
                }

                if (gps.getSubAdminArea() != null) {
                    sb.append(gps.getSubAdminArea() + ", ");
                }

                if (gps.getAdminArea() != null) {
                    sb.append(gps.getAdminArea() + ", ");
                    currentCity = gps.getAdminArea();
                }

                if (gps.getCountryName() != null) {
                    sb.append(gps.getCountryName());
                }

                currentAddress = sb.toString();
            } catch (Exception e) {
                Log.d("wifi_free", e.toString());
            }

            // Coordinates are updated only when the tracker has a location; otherwise they stay 0
            // and onPostExecute starts no loads.
            if (gps.getLocation() != null) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both coordinates start at 0 when no extras arrived. The database and server loads
            // run only once both are known, that is not 0; west and south of 0 they are negative.
            if (latitude != 0 && longitude != 0) {
                initDatabase();
                ServerScanAround();
            }
        }
    }

    /**
     * Starts GetLocation only when a location can be read and there is internet; otherwise the
     * coordinates stay 0 and the list shows scan results merged with whatever listDatabase already
     * holds.
     */
    private void initLocal() {

        //Get Location
        GPSTracker gps = new GPSTracker(getActivity());

        if (gps.canGetLocation() && MyWifiController.isInternetConnection(getActivity())) {
            new GetLocation().execute(gps);

        }

    }

    /**
     * Starts the ServerScanOff task, which fetches places through ServerQuery.
     */
    private void ServerScanAround() {

        new ServerScanOff().execute();
    }

    /***
     * Background thread get data from server by Geo location and add to SQLite
     */
    private class ServerScanAround extends AsyncTask<Void, Void, String> {

        /**
         * Number of places parsed from the response; onPostExecute reloads the database only when
         * it is above 0.
         */
        int count = 0;

        @Override
        protected String doInBackground(Void... params) {
            // The request URL is built by UrlScan from the coordinates, radius and city.
            UrlScan urlScan = new UrlScan(latitude, longitude, distance, currentCity);

            String myurl = urlScan.toString();

            StringBuilder content = new StringBuilder();

            try {

                URLConnection urlConnection = new URL(myurl).openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    content.append(line + "\n");
                }

                bufferedReader.close();

            } catch (Exception e) {

                e.printStackTrace();
            }

            try {

                // The body must be an object with a "data" array. If the request failed, content
                // is empty, parsing throws JSONException, count stays 0 and no reload follows.
                JSONObject json = new JSONObject(content.toString());
                JSONArray data = json.getJSONArray("data");

                count = data.length();

                PlaceHelper placeHelper = new PlaceHelper(getActivity());
                for (int i = 0; i < data.length(); i++) {

                    JSONObject jsonObject = data.getJSONObject(i);

                    // Each element needs all of these keys; a missing key throws and stops the
                    // loop, but places inserted before it are kept. The local latitude and
                    // longitude hide the fragment's fields inside the loop.
                    String name = jsonObject.getString("name");
                    String bssid = jsonObject.getString("sid");
                    String address = jsonObject.getString("addr");
                    String password = jsonObject.getString("pass");
                    double latitude = jsonObject.getDouble("lat");
                    double longitude = jsonObject.getDouble("lon");
                    String city = jsonObject.getString("city");
                    String update_time = jsonObject.getString("update_time");

                    Place place = new Place(name, bssid, address, password, latitude, longitude, city, update_time);
                    placeHelper.insert(place);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return content.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (count > 0) {
                initDatabase();
            }
        }
    }

    private class ServerScanOff extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Fetches places within distance of the current coordinates through ServerQuery and
            // stores each in the local database.
            ServerQuery serverQuery = new ServerQuery(getActivity());
            PlaceHelper placeHelper = new PlaceHelper(getActivity());

            ArrayList<Place> listPlace = serverQuery.getByDistance(latitude, longitude, distance);
            String result = null;

            // The result "OK" signals that something was stored, so onPostExecute reloads the
            // database; an empty list returns null and nothing is reloaded.
            if (listPlace.size() > 0) {

                for (int i = 0; i < listPlace.size(); i++) {

                    placeHelper.insert(listPlace.get(i));
                }

                result = "OK";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {

                initDatabase();
            }
        }
    }

    /**
     * Background thread scan on local
     */
    private class Database extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Reads every stored place and passes the cursor with the current coordinates and
            // distance to showDistance, whose list becomes listDatabase.
            PlaceHelper placeHelper = new PlaceHelper(getActivity());
            listDatabase = new ArrayList<>();

            Cursor result = placeHelper.getAll();
            listDatabase = placeHelper.showDistance(result, latitude, longitude, distance);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each database load ends in a scan merge, which is how database changes reach the
            // screen.
            scanWifi();
        }
    }

    private void initDatabase() {

        new Database().execute();
    }

    /**
     * Listens for the "WIFI_CONNECTED_TAG" broadcast: with known coordinates it reloads the
     * database, and otherwise it first tries to get a location.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (latitude != 0 && longitude != 0) {

                initDatabase();

            } else {

                initLocal();
            }
        }
    };


    @Override
    public void onResume() {

        // The scan runs first so the list fills from the current listDatabase at once; the later
        // database reload triggers another merge with fresh data.
        scanWifi();

        // With known coordinates, both the local reload and the server fetch start; the server
        // task reloads the database again if it stored anything.
        if (latitude != 0 && longitude != 0) {

            initDatabase();
            ServerScanAround();  //Get data from Server to Database
        } else {

            initLocal();
        }


        try {

            // Registered here and unregistered in onPause, so the receiver is active only while
            // the fragment is resumed. Failures are only logged.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("WIFI_CONNECTED_TAG"));

        } catch (Exception e) {

            Log.d("wifi_free", e.toString());
        }

        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        try {
            // Unregistering a receiver that is not registered throws; the catch logs it.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.d("wifi_free", e.toString());
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void checkDistance() {

        // Reads the radius the user chose, stored under "distance" in the "place_setting"
        // preferences, defaulting to 300.
        distance = getActivity().getSharedPreferences("place_setting", Context.MODE_PRIVATE)
                .getInt("distance", 300);
    }


    /**
     * Scan near WiFi Access Point
     */
    private void scanWifi() {

        // Reloads the saved passwords, resets listPlace to the database entries and starts
        // ScanWiFi.
        CurrentWiFiHelper currentWiFiHelper = new CurrentWiFiHelper(getActivity());

        listWiFi = new ArrayList<>();
        Cursor wifiResult = currentWiFiHelper.getAll();
        listWiFi = currentWiFiHelper.showAll(wifiResult);

        // This reset has to happen before new ScanWiFi(), because ScanWiFi copies listPlace when
        // it is constructed; the merge then starts from the database entries only.
        listPlace = new ArrayList<>();
        listPlace.addAll(listDatabase);
        try {

            // If the system service lookup throws, the catch logs it and no scan task starts, so
            // the refresh spinner is not cleared by ScanWiFi.
            mainWifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            new ScanWiFi().execute();
        } catch (Exception e) {
            Log.d("wifi_free", "WiFi: " + e.toString());
        }
    }

    private class ScanWiFi extends AsyncTask<Void, Void, Void> {
        // The scan merges into its own copy, handed to listPlace on the main thread, where the
        // list view and taps read it.
        private ArrayList<Place> listPlace = new ArrayList<>(MainFragment.this.listPlace);

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Reads the results the system already holds; this method does not start a new
                // scan.
                wifiList = mainWifi.getScanResults();

                for (int i = 0; i < wifiList.size(); i++) {

                    ScanResult scanResult = wifiList.get(i);
                    String name, bssid, password, address;

                    name = scanResult.SSID;
                    bssid = scanResult.BSSID;
                    address = currentAddress;

                    String capabilites = security(scanResult.capabilities);

                    //Measure the signal strength
                    int numberOfLevel = 3;
                    // calculateSignalLevel maps the RSSI onto 3 levels, so levelWifi is 0, 1 or 2,
                    // with 2 the strongest.
                    int levelWifi = WifiManager.calculateSignalLevel(scanResult.level, numberOfLevel);

                    //Get password WiFi from database
                    password = null;
                    // A password saved for this BSSID is attached; it reaches the list only when
                    // the network is added as a new entry, because the update branches below do
                    // not copy the password.
                    if (ListWifiController.isExists(listWiFi, bssid) != -1) {

                        password = listWiFi.get(ListWifiController.isExists(listWiFi, bssid)).getPassword();
                    }

                    //Set password OPEN
                    if (capabilites.equals("OPEN")) {

                        // Open networks always get "OPEN" as password, replacing any saved one, so
                        // they pass the non-empty check in dialogConnect.
                        password = "OPEN";
                    }

                    Place place = new Place(name, bssid, address, password,
                            latitude, longitude, currentCity,
                            true, false, false,
                            levelWifi, capabilites, null);

                    //Check connection this bssid and set true.
                    String currentBSSID = MyWifiController.getWifiInfo(getActivity());
                    // The current BSSID is looked up again for each scan result; only the entry
                    // matching it is marked connected.
                    if (currentBSSID != null && currentBSSID.equals(bssid)) {

                        place.setConnected(true);
                    }

                    // Merge rule: match first by BSSID. If there is no BSSID match, reuse an entry
                    // with the same name only when that entry's name equals its own BSSID.
                    // Otherwise insert the scanned network as a new entry. Every network handled
                    // is placed by moveToFist: connected first, shared second, the others after
                    // the networks in range in scan order, so database entries not seen in this
                    // scan stay behind all scanned ones.
                    int indexMAC = ListPlaceController.isExists(listPlace, place);

                    //Doesn't exists by mac address
                    if (indexMAC == -1) {
                        // A name match is reused only for entries whose name equals their BSSID; a
                        // different network that merely shares the SSID is added separately.
                        int indexName = ListPlaceController.isExists(listPlace, place.getName());
                        //Exists by name and unavailable type name = bssid
                        if (indexName != -1 && (listPlace.get(indexName).getName().equals(listPlace.get(indexName).getBssid()))) {
                            //Update
                            listPlace.get(indexName).setAvaible(place.isAvaible());
                            // The entry keeps its stored name, BSSID, password and shared flag;
                            // only availability, connection, signal level and security come from
                            // the scan.
                            listPlace.get(indexName).setConnected(place.isConnected());
                            listPlace.get(indexName).setLevelWifi(place.getLevelWifi());
                            listPlace.get(indexName).setCapabilitiesWifi(place.getCapabilitiesWifi());
                            //Move to first
                            ListPlaceController.moveToFist(listPlace, indexName);
                        } else {
                            //Create new insert listPlace
                            ListPlaceController.moveToFist(listPlace, place);
                        }
                    } else {
                        //Update
                        listPlace.get(indexMAC).setName(place.getName());
                        // On a BSSID match the scanned SSID replaces the stored name, while the
                        // stored password, address and shared flag are kept.
                        listPlace.get(indexMAC).setAvaible(place.isAvaible());
                        listPlace.get(indexMAC).setConnected(place.isConnected());
                        listPlace.get(indexMAC).setLevelWifi(place.getLevelWifi());
                        listPlace.get(indexMAC).setCapabilitiesWifi(place.getCapabilitiesWifi());
                        //Move to first
                        ListPlaceController.moveToFist(listPlace, indexMAC);
                    }
                }

            } catch (Exception e) {
                // An exception stops the loop, but onPostExecute still publishes the list merged
                // so far.
                Log.d("wifi_free", "WiFi: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so the list shown and the spinner update together.
            refreshLayout.setRefreshing(false);
            // Publishes the merged copy; the previous listPlace object is dropped.
            MainFragment.this.listPlace = listPlace;
            showListView();
            checkShare();
        }
    }

    /**
     * Background thread connecting to the selected WiFi network
     */
    private class Connect extends AsyncTask<Place, Void, Boolean> {

        Place place;

        @Override
        protected Boolean doInBackground(Place... params) {
            boolean isConnection = false;
            place = params[0];

            try {

                // Builds a platform network configuration from the place's SSID, password and
                // security type and asks WifiManager to switch to it.
                String networkSSID = place.getName();
                String networkPass = place.getPassword();

                WifiConfiguration conf = new WifiConfiguration();

                conf.SSID = "\"" + networkSSID + "\"";   // Please note the quotes. String should contain ssid in quotes

                // For WEP the password is the quoted first key with no key management and WEP40 as
                // group cipher; OPEN sets no key; WPA and WPA2 use the quoted pre-shared key.
                if (place.getCapabilitiesWifi().equals("WEP")) {

                    conf.wepKeys[0] = "\"" + networkPass + "\"";
                    conf.wepTxKeyIndex = 0;
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

                } else if (place.getCapabilitiesWifi().equals("OPEN")) {

                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                } else { // For WPA Network you need to set SSID and password

                    conf.preSharedKey = "\"" + networkPass + "\"";

                }

                //Update new network
                int networkId = mainWifi.addNetwork(conf);

                // The network just added is found again by its id and quoted SSID and enabled with
                // disableOthers set to true, so an older entry with the same name and another
                // password is not the one enabled. isConnection becomes true only when such a match
                // exists; it does not confirm that the device has associated. If
                // getConfiguredNetworks() returns null, the loop throws, the catch logs it, and
                // the result is false.
                List<WifiConfiguration> list = mainWifi.getConfiguredNetworks();
                for (WifiConfiguration i : list) {
                    if (i.networkId == networkId && i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                        mainWifi.disconnect();
                        mainWifi.enableNetwork(i.networkId, true);
                        mainWifi.reconnect();
                        isConnection = true;
                        break;
                    }
                }

            } catch (Exception e) {

                Log.d("wifi_free", "Error WifiConnect");
            }

            return isConnection;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.connecting),
                        Toast.LENGTH_SHORT).show();

                // The entry still marked connected is cleared so the list stops showing the old
                // network as connected; the new network is marked connected by a later scan merge.
                int index = ListPlaceController.isCurrentConnect(listPlace);

                //Remove connect and show listview
                if (index != -1) {
                    listPlace.get(index).setConnected(false);
                    showListView();
                    checkShare();
                }

                //Add WiFi
                WiFi wiFi = new WiFi(place.getBssid(), place.getPassword());

                // The BSSID and password are saved for reuse in later scans: updated if listWiFi,
                // as loaded by the last scanWifi, already has the BSSID, inserted otherwise.
                int indexWifi = ListWifiController.isExists(listWiFi, wiFi.getBssid());
                CurrentWiFiHelper currentWiFiHelper = new CurrentWiFiHelper(getActivity());
                if (indexWifi != -1) {
                    currentWiFiHelper.update(wiFi);
                } else {
                    currentWiFiHelper.insert(wiFi);
                }

            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_connect),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class Detail extends AsyncTask<Place, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows a progress dialog the user can cancel while the detail screen is being
            // started.
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.loading));
            dialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Place... params) {

            Place place = params[0];
            Intent intent = new Intent(getActivity().getApplicationContext(),
                    DetailActivity.class);
            intent.putExtra("place", place);
            // The place goes to DetailActivity as the "place" extra, which requires Place to be
            // Parcelable or Serializable.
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

    private class PublishShare extends AsyncTask<Place, Void, String> {

        private ProgressDialog dialog;
        private Place place;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable progress dialog shown while the share request runs.
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.uploading));
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Place... params) {

            place = params[0];

            // The request URL carries the place's BSSID, name, password, coordinates, address and
            // city, built by UrlShare.
            UrlShare urlShare = new UrlShare(place.getBssid(),
                    place.getName(),
                    place.getPassword(),
                    place.getLatitude(),
                    place.getLongitude(),
                    place.getAddress(),
                    place.getCity());

            String myurl = urlShare.toString();

            StringBuilder content = new StringBuilder();

            try {

                URLConnection urlConnection = new URL(myurl).openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    content.append(line + "\n");
                }

                bufferedReader.close();

            } catch (Exception e) {

                e.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (dialog != null) {
                dialog.dismiss();
            }

            try {

                // The response must be a JSON object with an integer "code". An empty or non-JSON
                // body throws JSONException, which is only logged, so no toast appears.
                JSONObject json = new JSONObject(s);

                int code = json.getInt("code");

                // Code 0 counts as success: the place is stored locally with the current time and
                // marked shared in listPlace, as in share(). Any other code shows the error toast.
                if (code == 0) {

                    PlaceHelper placeHelper = new PlaceHelper(getActivity());

                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String update_time = sdf.format(date);

                    place.setUpdate_time(update_time);
                    placeHelper.insert(place);

                    Toast.makeText(getActivity(), R.string.thanks_share, Toast.LENGTH_SHORT).show();

                    int index = ListPlaceController.isExists(listPlace, place);

                    listPlace.get(index).setShared(true);
                    listPlace.get(index).setPassword(place.getPassword());
                    listPlace.get(index).setUpdate_time(update_time);

                    showListView();

                    checkShare();
                } else {

                    Toast.makeText(getActivity(), R.string.error_share, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
