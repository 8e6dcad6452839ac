/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * whose served versions lack MapFragment.getMap(). It draws no map: it shows the camera and the
 * markers as lines of text. Only the members that the app calls are here.
 */
package com.google.android.gms.maps;

public class UiSettings {
    /** Draws no map, so there are no zoom controls to show. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
