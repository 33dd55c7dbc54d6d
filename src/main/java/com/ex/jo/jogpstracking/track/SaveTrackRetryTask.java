/*
 * Reopens the track-name dialog on the activity after a failed save, so the user can try the save
 * again.
 */
package com.ex.jo.jogpstracking.track;

/**
 * Offers the name dialog again after a failed save, so the kept track can still be stored.
 */
class SaveTrackRetryTask implements Runnable {
    final MainActivity activity;
    /**
     * Passed unchanged to showSaveTrackDialog, so the retry uses the same mode as the first
     * attempt.
     */
    final boolean isDetach;

    SaveTrackRetryTask(MainActivity activity, boolean isDetach) {
        this.activity = activity;
        this.isDetach = isDetach;
    }

    @Override
    public void run() {
        activity.showSaveTrackDialog(isDetach);
    }
}
