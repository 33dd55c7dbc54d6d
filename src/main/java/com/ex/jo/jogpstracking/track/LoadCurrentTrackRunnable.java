package com.ex.jo.jogpstracking.track;

/**
 * Parses the KML at importKmlPath into tracks. An exception leaves tracks unchanged.
 */
class LoadCurrentTrackRunnable implements Runnable {
    final MapEditActivity activity;

    LoadCurrentTrackRunnable(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.tracks = TrackUtil.loadKmlFileByPath(activity, activity.importKmlPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // TrackCallbackTask is posted whether or not the load succeeded.
        activity.runOnUiThread(new TrackCallbackTask(this));
    }
}
