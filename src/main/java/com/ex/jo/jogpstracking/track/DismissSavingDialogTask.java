/*
 * Closes MapEditActivity's saving progress dialog when TrackSaveTask posts it, which happens at
 * the end of every save attempt.
 */
package com.ex.jo.jogpstracking.track;

class DismissSavingDialogTask implements Runnable {
    final TrackSaveTask saveTask;

    DismissSavingDialogTask(TrackSaveTask task) {
        saveTask = task;
    }

    @Override
    public void run() {
        if (saveTask.saveListener.activity.mProgressDialog != null
                && saveTask.saveListener.activity.mProgressDialog.isShowing()) {
            saveTask.saveListener.activity.mProgressDialog.dismiss();
        }
    }
}
