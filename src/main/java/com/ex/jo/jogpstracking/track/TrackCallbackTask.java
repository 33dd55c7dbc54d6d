/*
 * When run, calls onTracksReady on the activity held by the given LoadCurrentTrackRunnable.
 */
package com.ex.jo.jogpstracking.track;

class TrackCallbackTask implements Runnable {
    final LoadCurrentTrackRunnable recorder;

    TrackCallbackTask(LoadCurrentTrackRunnable rec) {
        recorder = rec;
    }

    @Override
    public void run() {
        recorder.activity.onTracksReady();
    }
}
