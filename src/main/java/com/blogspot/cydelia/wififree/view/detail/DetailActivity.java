/*
 * Shows one Wi-Fi place, received as the serializable "place" intent extra, and lets the user copy
 * its password, connect or disconnect, and upload a new password. ScanWiFi matches the place
 * against the latest scan results to set its available, connected and security flags before the
 * text views and connect button label are filled. Connecting runs dialogConnectSelect, optionally
 * dialogConnect, then the Connect task. Sharing runs dialogShare then UpdatePassword, which
 * updates the local database on a zero result code. The field password and the receiver registered
 * from onPostResume to onPause together offer to share a newly used password.
 */
package com.blogspot.cydelia.wififree.view.detail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.controller.service.MyWifiController;
import com.blogspot.cydelia.wififree.model.Place;
import com.blogspot.cydelia.wififree.model.UrlShare;
import com.blogspot.cydelia.wififree.view.navigation.MainFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field place is the copy shown on screen. ScanWiFi, disconnect and UpdatePassword change its
 * flags, password and time, and the labels are refreshed from it.
 */
public class DetailActivity extends AppCompatActivity{
	/**
	 * Replaced in onCreate by the intent extra, so this empty Place exists only before that.
	 */
	private Place place = new Place();
	private GoogleMap map;
	private double latitude, longitude;
	private TextView tv_detail_name, tv_detail_address, tv_detail_update_time;
	private TextView tv_detail_password;
	private Button btn_detail_sendnewpassword;
	private Button btn_detail_connect;
	/**
	 * Set by scanWifi, which onCreate calls. Connect and disconnect both use it afterwards.
	 */
	private WifiManager mainWifi;
	/**
	 * Written on the ScanWiFi background thread and only read inside that task.
	 */
	private List<ScanResult> wifiList;
	private ActionBar actionBar;
	/**
	 * The last password the user chose. It starts as the stored one, becomes the typed one after
	 * dialogConnect, and becomes the uploaded one after a successful share. The receiver compares
	 * it with place's password to decide whether to offer sharing.
	 */
	private String password;
	private AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Precondition: the starting intent must carry a Place under the "place" key. Copying its
		// password lets a later typed password be told apart from the stored one.
		place = (Place) getIntent().getExtras().getSerializable("place");
		password = place.getPassword();
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
		initUI();
		// The text views stay empty until this task's onPostExecute runs.
		scanWifi();
		mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	}
	private void initUI(){
		tv_detail_name = (TextView)findViewById(R.id.tv_detail_name);
		tv_detail_address = (TextView)findViewById(R.id.tv_detail_address);
		tv_detail_update_time = (TextView)findViewById(R.id.tv_detail_update_time);
		tv_detail_password = (TextView) findViewById(R.id.tv_detail_password);
		tv_detail_password.setOnClickListener(buttonClick);
		btn_detail_sendnewpassword = (Button)findViewById(R.id.btn_detail_sendnewpassword);
		btn_detail_connect = (Button)findViewById(R.id.btn_detail_connect);
		btn_detail_sendnewpassword.setOnClickListener(buttonClick);
		btn_detail_connect.setOnClickListener(buttonClick);
		//google Maps
		map = ( (MapFragment) getFragmentManager().findFragmentById(R.id.map_detail) ).getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setMyLocationEnabled(true);

		latitude = place.getLatitude();
		longitude = place.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(latLng) 	 // Sets the center of the map to the place
		.zoom(16)               // Sets the zoom
		.build(); 
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		MarkerOptions option = new MarkerOptions();
		option.title(place.getName());
		option.position(latLng);
		// Opens the marker's title, the place name, without a tap.
		Marker currentMarker = map.addMarker(option);
		currentMarker.showInfoWindow();
	}
	private void scanWifi(){
		try {
			// Any exception from getting the service or starting the task is only logged.
			mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// The task reads the cached scan results. No new scan is started here.
			new ScanWiFi().execute();
		} catch (Exception e) {
			Log.d("appdebug", "WiFi: "+ e.toString());
		}
	}
	private void send_new_password(){
		String share = getResources().getString(R.string.share);
		// The empty second argument leaves the password field blank, unlike the receiver's call,
		// which prefills the password the user connected with.
		dialogShare(share, "");
	}
	/**
	 * Shares its layout with dialogConnect. The title and prefilled password come from the caller,
	 * and Send uploads only a non-empty password.
	 */
	private void dialogShare(String title, String _pass){
		final Dialog dialog = new Dialog(DetailActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share_connect);
		final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		final TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
		final EditText et_password = (EditText) dialog.findViewById(R.id.et_password);
		final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText(title);
		tv_name.setText(place.getName());
		et_password.setText(_pass);
		btn_cancel.setText(R.string.cancel);
		btn_ok.setText(R.string.send);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String _password = et_password.getText().toString();
				if(!_password.equals("")){
					// The upload gets a copy with the new password. place takes it only when the
					// server accepts it.
					share(new Place(place.getName(), place.getBssid(), place.getAddress(), _password, place.getLatitude(), place.getLongitude(), place.getCity(), place.getUpdate_time()));
					dialog.dismiss();
				}else{
					Toast.makeText(DetailActivity.this, getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		dialog.show();
	}
	/**
	 * The parameter shadows the field, so the copy carrying the new password goes to the task
	 * rather than the field place.
	 */
	private void share(Place place){
		new UpdatePassword().execute(place);
	}
	/**
	 * Offers the stored password, which connects right away when tapped, or a new one, which opens
	 * dialogConnect. _place is the copy built in buttonClick, so nothing here changes the field
	 * place.
	 */
	private void dialogConnectSelect(final Place _place){
		final Dialog dialog = new Dialog(DetailActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_connect_choose);
		final TextView tv_connect_title = (TextView) dialog.findViewById(R.id.tv_connect_title);
		final TextView tv_connect_new_password = (TextView) dialog.findViewById(R.id.tv_connect_new_password);
		final TextView tv_connect_old_password = (TextView) dialog.findViewById(R.id.tv_connect_old_password);
		final Button btn_connect_cancel = (Button) dialog.findViewById(R.id.btn_connect_cancel);
		tv_connect_title.setText(_place.getName());
		// The old-password option shows the password itself as its text.
		tv_connect_old_password.setText(_place.getPassword());
		tv_connect_new_password.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				dialogConnect(_place);
				dialog.dismiss();
			}
		});
		tv_connect_old_password.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				new Connect().execute(_place);
				dialog.dismiss();
			}
		});
		btn_connect_cancel.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Uses the same layout as dialogShare, relabelled for connecting.
	 */
	private void dialogConnect(final Place _place){
		final Dialog dialog = new Dialog(DetailActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share_connect);
		final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		final TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
		final EditText et_password = (EditText) dialog.findViewById(R.id.et_password);
		final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText(R.string.connect);
		tv_name.setText(_place.getName());
		btn_cancel.setText(R.string.cancel);
		btn_ok.setText(R.string.connect);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = et_password.getText().toString();
				if(!pass.equals("")){
					_place.setPassword(pass);
					// Only the copy and password change; place keeps the stored value, so the
					// connected broadcast sees the difference. Example: with "abc" stored and
					// "xyz" typed, Connect uses "xyz", password becomes "xyz", and place still
					// holds "abc".
					password = pass;
					new Connect().execute(_place);
					dialog.dismiss();
				}else{
					Toast.makeText(DetailActivity.this, getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		dialog.show();
	}
	private void connect(Place _place){
		dialogConnectSelect(_place);
	}
	/**
	 * Only the local flag and the label change. No rescan follows, so the label depends on the
	 * flag alone.
	 */
	private void disconnect(){
		Toast.makeText(DetailActivity.this, getResources().getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
		mainWifi.disconnect();
		place.setConnected(false);
		btn_detail_connect.setText(R.string.connect);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The up arrow closes this activity.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * A single listener for three views, dispatched by view id.
	 */
	private OnClickListener buttonClick = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_detail_connect:
				// ScanWiFi sets avaible to true when a scan result matches. Otherwise the flag
				// keeps the value carried in the extra.
				if(place.isAvaible() == true){
					if(place.isConnected() == false){
						// A fresh Place with only password, name, security type and update time.
						// The connect dialogs can then change its password without touching place,
						// and Connect needs only the name, password and security type.
						Place _place = new Place();
						_place.setPassword(place.getPassword());
						_place.setName(place.getName());
						_place.setCapabilitiesWifi(place.getCapabilitiesWifi());
						_place.setUpdate_time(place.getUpdate_time());
						connect(_place);
					}else{
						disconnect();
					}
				}else{
					Toast.makeText(DetailActivity.this, R.string.not_avaible, Toast.LENGTH_SHORT).show();		
				}
				break;
			case R.id.btn_detail_sendnewpassword:
				// Sharing requires the connected flag, which is set by ScanWiFi or cleared by
				// disconnect.
				if(place.isConnected() == true){
					send_new_password();
				}else{
					Toast.makeText(DetailActivity.this, getResources().getString(R.string.not_connect_report), Toast.LENGTH_SHORT).show();		
				}
				break;
			case R.id.tv_detail_password:
				ClipboardManager clipboard =
				(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the stored password, not one typed in a dialog.
				ClipData clip = ClipData.newPlainText("password", place.getPassword());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(DetailActivity.this, getResources().getString(R.string.copy_password), Toast.LENGTH_SHORT).show();		
				break;
			}
		}
	};
	/**
	 * The background step only reads cached results and sets fields on place. All view updates
	 * wait for onPostExecute on the UI thread.
	 */
	private class ScanWiFi extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				wifiList = mainWifi.getScanResults();
				for(int i = 0; i < wifiList.size(); i++){
					ScanResult result = wifiList.get(i);
					String name = result.SSID;
					String bssid = result.BSSID;
					// Connect later compares this value with "WEP" and "OPEN" and treats anything
					// else as a pre-shared key.
					String capabilities = MainFragment.security(result.capabilities);
					// A BSSID match counts as available. It counts as connected when the current
					// network's BSSID from MyWifiController equals it too, and the first match
					// ends the loop.
					if(bssid.equals(place.getBssid()) == true){
						place.setAvaible(true);
						place.setCapabilitiesWifi(capabilities);
						boolean status = false;
						String bssid_ = MyWifiController.getWifiInfo(DetailActivity.this);
						if(bssid_ != null){
							if(bssid_.equals(bssid)){
								status = true;
							}
						}
						place.setConnected(status);
						break;
					}else{
						if(name.equals(place.getBssid()) && name.equals(place.getName())){
							place.setAvaible(true);
							place.setCapabilitiesWifi(capabilities);
							boolean status = false;
							String name_ = MyWifiController.getWifiName(DetailActivity.this);
							if(name_ != null){
								if(name_.equals(name)){
									status = true;
								}
							}
							place.setConnected(status);
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any exception ends the scan and is only logged. onPostExecute still runs and
				// fills the views from place as it stands.
				Log.d("appdebug", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			tv_detail_name.setText(place.getName());
			tv_detail_address.setText(place.getAddress());
			// The label text and the stored time, joined by one space.
			tv_detail_update_time.setText(getResources().getString(R.string.update_time) + " " + place.getUpdate_time());
			tv_detail_password.setText(place.getPassword());
			if(place.isConnected() == true){
				btn_detail_connect.setText(R.string.disconnect);
			}else{
				btn_detail_connect.setText(R.string.connect);						
			}
		}
	}
	/**
	 * Builds a WifiConfiguration from the place's name, password and security type, adds it, and
	 * asks the system to switch to it. _place holds the argument while the task runs.
	 */
	private class Connect extends AsyncTask<Place, Void, Boolean>{
		Place _place;
		@Override
		protected Boolean doInBackground(Place... arg0) {
			_place = arg0[0];
			boolean status = false;
			try {
				WifiConfiguration conf = new WifiConfiguration();
				String networkSSID = _place.getName();
				String networkPass = _place.getPassword();

				// WifiConfiguration takes a quoted SSID or key as plain text. Without the quotes,
				// the string would be read as hex.
				conf.SSID = "\"" + networkSSID + "\"";
				// A null security type throws here, which ends in a false result.
				if(_place.getCapabilitiesWifi().equals("WEP")){
					// The WEP key goes in slot 0, which is also the transmit key, with no key
					// management and the WEP40 group cipher.
					conf.wepKeys[0] = "\"" + networkPass + "\"";
					conf.wepTxKeyIndex = 0;
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				}else if(_place.getCapabilitiesWifi().equals("OPEN")){
					// An open network needs no key management, and the password is unused.
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				}else{
					conf.preSharedKey = "\""+ networkPass +"\""; 
				}
				// addNetwork returns -1 on failure. The loop then finds no entry with that id, so
				// the result stays false.
				int networkId = mainWifi.addNetwork(conf);
				List<WifiConfiguration> list = mainWifi.getConfiguredNetworks();
				// The network just added, with the password just given, gets enabled, not an older
				// entry with the same name. True only means reconnecting was requested, not that
				// the link is up.
				for(WifiConfiguration i: list ) {
					if(i.networkId == networkId && i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
						mainWifi.disconnect();
						mainWifi.enableNetwork(i.networkId, true);
						mainWifi.reconnect();
						status = true;
						break;
					}			   
				}
			} catch (Exception e) {
				// Every failure, including a null network list, returns false and shows the error
				// toast.
				Log.d("appdebug", "Error WifiConnect");
			}
			return status;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result == true){
				Toast.makeText(DetailActivity.this, getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(DetailActivity.this, getResources().getString(R.string.error_connect), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uploads the copy built in dialogShare. On success, it commits that copy's password and a new
	 * update time to the database, place and the labels.
	 */
	class UpdatePassword extends AsyncTask<Place, Void, String> {
		private Place _place;
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
			dialog = ProgressDialog.show(DetailActivity.this, "", getResources().getString(R.string.uploading) );
			dialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(Place... arg0) {
			_place = arg0[0];
			// The request URL is whatever UrlShare.toString returns for these fields, fetched with
			// URLConnection.
			UrlShare urlShare = new UrlShare(_place.getBssid(), _place.getName(), _place.getPassword(), _place.getLatitude(), _place.getLongitude(), _place.getAddress(), _place.getCity());
			String my_url =  urlShare.toString();
			StringBuilder content = new StringBuilder();
			try {
				URL url = new URL(my_url);
				URLConnection urlConnection = url.openConnection();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line;
				while ((line = bufferedReader.readLine()) != null)
				{
					// Each line gets a newline appended. JSONObject skips the whitespace this adds
					// around the object.
					content.append(line + "\n");
				}
				bufferedReader.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// If the request fails, the body is empty or partial. Parsing it then throws
			// JSONException, which shows the error toast after the progress dialog is closed.
			return content.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				JSONObject jSonObject = new JSONObject(result);
				// The reply must be a JSON object with an integer "code". Zero means accepted; any
				// other value, or a missing key, shows the error toast.
				int code = jSonObject.getInt("code");
				if(code == 0){
					// Cập nhật lại cơ sở dữ liệu
					PlaceHelper placeHelper = new PlaceHelper(DetailActivity.this);
					Date date = new Date();
					// Local time in "yyyy-MM-dd HH:mm:ss" format. The copy and place get the same
					// string, so the stored row and the label match.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String update_time = sdf.format(date);
					_place.setUpdate_time(update_time);
					place.setUpdate_time(update_time);
					placeHelper.update(_place);
					Toast.makeText(DetailActivity.this, R.string.thanks_share, Toast.LENGTH_SHORT).show();
					tv_detail_password.setText(_place.getPassword());
					tv_detail_update_time.setText(getResources().getString(R.string.update_time) + " " + place.getUpdate_time());
					// place takes the new password only here, after the database update and the
					// label refresh.
					place.setPassword(_place.getPassword());
					// The shared password is the remembered one now, so the connected broadcast
					// does not offer to share it again.
					password = _place.getPassword();
				}else{
					Toast.makeText(DetailActivity.this, R.string.error_share, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(DetailActivity.this, R.string.error_share, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Listens for the action "WIFI_CONNECTED_TAG" while the activity is resumed. Each broadcast
	 * rescans to refresh the flags and labels.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			scanWifi();
			// Opens the share dialog once per typed password. Example: with "abc" stored and "xyz"
			// typed, the first broadcast prefills "xyz" and resets password to "abc", so later
			// broadcasts find the two equal.
			if(!password.equals(place.getPassword())){
				String share = getResources().getString(R.string.share);
				dialogShare(share, password);
				password = place.getPassword();
			}
		}
	};
	@Override
	protected void onPostResume() {
		try {
			// Paired with unregisterReceiver in onPause, so broadcasts arriving while paused are
			// missed. Failures are only logged.
			registerReceiver(broadcastReceiver, new IntentFilter("WIFI_CONNECTED_TAG"));
		} catch (Exception e) {
			Log.d("appdebug", e.toString());
		}
		super.onPostResume();
	}
	// Call the 'resume()' method on the AdView.
	@Override
	protected void onResume() {
	  if (mAdView != null) {
	    mAdView.resume();
	  }
	  super.onResume();
	}
	@Override
	public void onPause() {
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// The catch lets onPause go on and still pause the ad.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Log.d("appdebug", e.toString());
		}
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
	// Call the 'destroy()' method on the AdView.
	@Override
	protected void onDestroy() {
	  if (mAdView != null) {
	    mAdView.destroy();
	  }
	  super.onDestroy();
	}
}
