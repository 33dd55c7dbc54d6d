/*
 * Shows an indeterminate, non-cancelable progress dialog while MainActivity's track is saved. It
 * keeps the dialog in the activity's progressDialog field, where SaveTrackDismissTask and
 * SaveTrackToastTask look for it.
 */
package com.ex.jo.jogpstracking.track;

import android.app.ProgressDialog;

class SaveTrackProgressTask implements Runnable {
    final SaveTrackCancelListener cancelTask;

    SaveTrackProgressTask(SaveTrackCancelListener task) {
        cancelTask = task;
    }

    @Override
    public void run() {
        cancelTask.activity.progressDialog = ProgressDialog.show(cancelTask.activity, null,
                cancelTask.activity.getString(R.string.dialog_text_track_saving), true, false);
    }
}
