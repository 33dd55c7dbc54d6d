/*
 * Fetches one stored track entry by year, month, deptCode and tracksId into activity.tracks. It
 * then closes any showing progress dialog and posts RefreshViewRunnable, so the UI thread calls
 * onTracksReady.
 */
package com.ex.jo.jogpstracking.track;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

class LoadTrackWithDialogRunnable implements Runnable {
    final MapEditActivity activity;
    final int year;
    final int month;
    final long deptCode;
    final String tracksId;

    LoadTrackWithDialogRunnable(MapEditActivity activity, int year, int month, long deptCode, String tracksId) {
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.deptCode = deptCode;
        this.tracksId = tracksId;
    }

    @Override
    public void run() {
        // Whatever getDataListItem returns, null included, replaces activity.tracks before the
        // refresh is posted.
        activity.tracks = (GpsTracks) SimpleDataCenter.getInstance().getDataListItem(activity, year, month, deptCode, tracksId);

        if (null != activity.mProgressDialog && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }

        activity.runOnUiThread(new RefreshViewRunnable(this));
    }
}
