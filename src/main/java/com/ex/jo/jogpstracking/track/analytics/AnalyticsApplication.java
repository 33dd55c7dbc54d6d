/*
 * Application class that lazily creates one analytics Tracker from the XML config on the first
 * getTracker call. Later calls return that same instance.
 */
package com.ex.jo.jogpstracking.track.analytics;

import android.app.Application;

import com.ex.jo.jogpstracking.track.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Synchronized, so two first calls on different threads cannot create two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analitics = GoogleAnalytics.getInstance(this);
            tracker = analitics.newTracker(R.xml.app_tracker);
        }
        return tracker;
    }
}
