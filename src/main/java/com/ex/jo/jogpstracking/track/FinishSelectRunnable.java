/*
 * Runs on the UI thread after SelectTrackRunnable's delete. It closes the progress dialog if it is
 * showing, then ends the activity with result code 12.
 */
package com.ex.jo.jogpstracking.track;

class FinishSelectRunnable implements Runnable {
    final SelectTrackRunnable owner;

    FinishSelectRunnable(SelectTrackRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (null != owner.owner.activity.mProgressDialog && owner.owner.activity.mProgressDialog.isShowing()) {
            owner.owner.activity.mProgressDialog.dismiss();
        }

        owner.owner.activity.setResult(12);
        owner.owner.activity.finish();
    }
}
