/*
 * UI-thread step after RemoveTrackRunnable. It reaches the activity through three parent links,
 * closes the progress dialog if it is showing, then refreshes the track info and redraws the path,
 * whether or not the removal was saved.
 */
package com.ex.jo.jogpstracking.track;

class RemoveTrackDoneRunnable implements Runnable {
    final RemoveTrackRunnable parent;

    RemoveTrackDoneRunnable(RemoveTrackRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (null != parent.parent.parent.activity.mProgressDialog &&
                parent.parent.parent.activity.mProgressDialog.isShowing()) {
            parent.parent.parent.activity.mProgressDialog.dismiss();
        }

        parent.parent.parent.activity.updateTrackInfo();
        parent.parent.parent.activity.drawPathOnMap();
    }
}
