/*
 * Moves the framing of a drawn path onto the activity's UI thread.
 */
package com.ex.jo.jogpstracking.track;

/**
 * Runs after the path is drawn and hands the framing of it to the UI thread.
 */
class PathDrawnRunnable implements Runnable {
    final MapEditActivity activity;

    PathDrawnRunnable(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The new runnable gets this object rather than the activity, so it reaches the activity
        // through the activity field.
        activity.runOnUiThread(new FitPathToMapRunnable(this));
    }
}
