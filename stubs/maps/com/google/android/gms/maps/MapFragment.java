/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * whose served versions lack MapFragment.getMap(). It draws no map: it shows the camera and the
 * markers as lines of text. Only the members that the app calls are here.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }
}
