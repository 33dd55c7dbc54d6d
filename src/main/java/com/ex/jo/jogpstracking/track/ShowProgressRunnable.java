/*
 * Runs on the UI thread before SelectTrackRunnable starts. It shows an indeterminate,
 * non-cancelable progress dialog and stores it in mProgressDialog for FinishSelectRunnable to
 * dismiss.
 */
package com.ex.jo.jogpstracking.track;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable {
    final SelectTrackClickListener owner;

    ShowProgressRunnable(SelectTrackClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.mProgressDialog = ProgressDialog.show(owner.activity, null,
                owner.activity.getString(R.string.dialog_text_handling), true, false);
    }
}
