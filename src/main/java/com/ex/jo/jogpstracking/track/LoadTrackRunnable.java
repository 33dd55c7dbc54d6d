package com.ex.jo.jogpstracking.track;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

/**
 * Saves tracks through addDataListItem off the UI thread. On a null result or an exception the
 * activity keeps its current tracks.
 */
class LoadTrackRunnable implements Runnable {
    final MapEditActivity activity;
    final GpsTracks tracks;

    LoadTrackRunnable(MapEditActivity activity, GpsTracks tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        try {
            GpsTracks result = (GpsTracks) SimpleDataCenter.getInstance().addDataListItem(activity, tracks);

            if (null != result) {
                activity.tracks = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted in every case so the progress dialog is cleared.
        activity.runOnUiThread(new LoadTrackDoneRunnable(this));
    }
}
