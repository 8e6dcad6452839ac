/*
 * Application subclass holding one analytics Tracker per app process, built from this context on
 * the first getDefaultTracker call.
 */
package com.blogspot.cydelia.wififree;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
    private Tracker mTracker;

    // Get a Tracker, created on first use
    synchronized public Tracker getDefaultTracker() {
        // The synchronized method keeps concurrent first calls from building two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
