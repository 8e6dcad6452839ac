/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * whose served versions lack MapFragment.getMap(). It draws no map: it shows the camera and the
 * markers as lines of text. Only the members that the app calls are here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private OnMapLoadedCallback loadedCallback;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LinearLayout view;

    GoogleMap() {
    }

    /** The map counts as loaded once its view exists. */
    View createView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        render();
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
        return view;
    }

    /** Draws no map, so there is no map type to change. */
    public void setMapType(int mapType) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Draws no map, so there is no my-location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (view != null && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** One line for the camera, then one line a marker; tapping a marker's line taps its info window. */
    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        if (camera != null) {
            addLine(String.format(Locale.US, "%s, zoom %s", text(camera.target), camera.zoom));
        }
        for (final Marker marker : markers) {
            String snippet = marker.getSnippet() == null ? "" : ": " + marker.getSnippet();
            TextView line = addLine(marker.getTitle() + snippet + " (" + text(marker.getPosition()) + ")");
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
        }
    }

    private TextView addLine(String text) {
        TextView line = new TextView(view.getContext());
        line.setText(text);
        line.setPadding(16, 16, 16, 16);
        view.addView(line);
        return line;
    }

    private static String text(LatLng latLng) {
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }
}
