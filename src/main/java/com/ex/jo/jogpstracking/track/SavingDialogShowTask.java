/*
 * Shows an indeterminate, non-cancelable saving dialog in MapEditActivity and keeps it in
 * mProgressDialog, where DismissSavingDialogTask and TrackSaveFinishTask look for it.
 */
package com.ex.jo.jogpstracking.track;

import android.app.ProgressDialog;

class SavingDialogShowTask implements Runnable {
    final MapEditSaveDialogListener saveListener;

    SavingDialogShowTask(MapEditSaveDialogListener listener) {
        saveListener = listener;
    }

    @Override
    public void run() {
        saveListener.activity.mProgressDialog = ProgressDialog.show(saveListener.activity, null,
                saveListener.activity.getString(R.string.dialog_text_track_saving), true, false);
    }
}
