/*
 * Closes MainActivity's track-saving progress dialog if it is still showing. SaveTrackTask posts
 * it on both the success and the failure path.
 */
package com.ex.jo.jogpstracking.track;

class SaveTrackDismissTask implements Runnable {
    final SaveTrackTask task;

    SaveTrackDismissTask(SaveTrackTask t) {
        task = t;
    }

    @Override
    public void run() {
        if (task.cancelTask.activity.progressDialog != null
                && task.cancelTask.activity.progressDialog.isShowing()) {
            task.cancelTask.activity.progressDialog.dismiss();
        }
    }
}
