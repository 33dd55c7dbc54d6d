package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

/**
 * After confirmation, runs deleteDataListItem for the given year, month, deptCode and tracksId on
 * a worker thread, behind a progress dialog.
 */
class SelectTrackClickListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;
    final int year;
    final int month;
    final long deptCode;
    final String tracksId;

    SelectTrackClickListener(MapEditActivity activity, int year, int month, long deptCode, String tracksId) {
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.deptCode = deptCode;
        this.tracksId = tracksId;
    }

    @Override
    public void onClick(DialogInterface di, int id) {
        // onClick already runs on the UI thread, so the dialog is shown right away, before the
        // worker starts.
        activity.runOnUiThread(new ShowProgressRunnable(this));
        new Thread(new SelectTrackRunnable(this)).start();
    }
}
