/*
 * UI-thread step after LoadTrackRunnable. It closes the progress dialog if one is showing, then
 * refreshes the track info and redraws the path from activity.tracks.
 */
package com.ex.jo.jogpstracking.track;

class LoadTrackDoneRunnable implements Runnable {
    final LoadTrackRunnable parent;

    LoadTrackDoneRunnable(LoadTrackRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (null != parent.activity.mProgressDialog && parent.activity.mProgressDialog.isShowing()) {
            parent.activity.mProgressDialog.dismiss();
        }

        parent.activity.updateTrackInfo();
        parent.activity.drawPathOnMap();
    }
}
