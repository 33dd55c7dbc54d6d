/*
 * Shows the saving progress dialog on the UI thread once a removal is confirmed. The dialog is
 * indeterminate and non-cancelable, and is stored in mProgressDialog so RemoveTrackDoneRunnable
 * can close it.
 */
package com.ex.jo.jogpstracking.track;

import android.app.ProgressDialog;

class ShowSavingDialogRunnable implements Runnable {
    final ConfirmRemoveClickListener parent;

    ShowSavingDialogRunnable(ConfirmRemoveClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.activity.mProgressDialog = ProgressDialog.show(parent.parent.activity, null,
                parent.parent.activity.getString(R.string.dialog_text_track_saving), true, false);
    }
}
