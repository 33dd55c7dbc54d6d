/*
 * Shows a blocking "saving" progress dialog for a save started from the listener. It keeps the
 * dialog in the activity's progressDialog field, so later save code can close it whether the save
 * succeeds or fails.
 */
package com.ex.jo.jogpstracking.track;

import android.app.ProgressDialog;

/**
 * Shows the saving dialog and stores it on the activity so both save outcomes can dismiss it.
 */
class SaveProgressRunnable implements Runnable {
    /**
     * The listener is kept rather than its activity, and the dialog is stored on
     * listener.activity.
     */
    final SaveClickListener listener;

    SaveProgressRunnable(SaveClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        // The dialog is indeterminate and not cancelable, so it stays up until the save code
        // dismisses it.
        listener.activity.progressDialog = ProgressDialog.show(listener.activity, null, listener.activity.getString(R.string.dialog_text_track_saving), true, false);
    }
}
