/*
 * Loads activity.tracks from the KML file, closes any showing progress dialog, and posts
 * TrackCallbackTask to the UI thread.
 */
package com.ex.jo.jogpstracking.track;

/**
 * Parses the KML at mImportKmlPath into tracks. An exception leaves tracks unchanged.
 */
class LoadCurrentTrackRunnable implements Runnable {
    final MapEditActivity activity;

    LoadCurrentTrackRunnable(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.tracks = TrackUtil.loadKmlFileByPath(activity, activity.mImportKmlPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != activity.mProgressDialog && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }

        // Posted even when loading failed, so the UI callback runs either way with whatever tracks
        // holds.
        activity.runOnUiThread(new TrackCallbackTask(this));
    }
}
