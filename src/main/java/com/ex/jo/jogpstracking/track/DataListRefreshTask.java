/*
 * Reloads the activity's tracks and dismisses its progress dialog if it is showing. It then posts
 * LoadIntentExtrasRunnable to the UI thread, so extras are applied only after loading has
 * finished.
 */
package com.ex.jo.jogpstracking.track;

class DataListRefreshTask implements Runnable {
    final DataListActivity activity;

    DataListRefreshTask(DataListActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.loadTracks();

        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
            this.activity.progressDialog.dismiss();
        }

        this.activity.runOnUiThread(new LoadIntentExtrasRunnable(this));
    }
}
