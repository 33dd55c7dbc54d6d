/*
 * Posted to the UI thread by LoadTrackWithDialogRunnable once activity.tracks is set; it hands
 * control to onTracksReady.
 */
package com.ex.jo.jogpstracking.track;

class RefreshViewRunnable implements Runnable {
    final LoadTrackWithDialogRunnable parent;

    RefreshViewRunnable(LoadTrackWithDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.onTracksReady();
    }
}
