/*
 * Dismisses the activity's progress dialog, but only if one exists and is still showing.
 * SaveTrackRunnable posts it to the UI thread after a save or a failure.
 */
package com.ex.jo.jogpstracking.track;

class DismissDialogRunnable implements Runnable {
    final SaveTrackRunnable saveTask;

    DismissDialogRunnable(SaveTrackRunnable saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
        if (saveTask.listener.activity.progressDialog != null && saveTask.listener.activity.progressDialog.isShowing()) {
            saveTask.listener.activity.progressDialog.dismiss();
        }
    }
}
