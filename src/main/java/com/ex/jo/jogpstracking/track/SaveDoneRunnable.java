/*
 * Runs on the UI thread after a successful save. It dismisses the progress dialog if that is
 * showing and toasts the name label followed by the saved track name. When the listener asked for
 * it, it then opens the map editor with the saved tracks.
 */
package com.ex.jo.jogpstracking.track;

import android.widget.Toast;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

class SaveDoneRunnable implements Runnable {
    final SaveTrackRunnable saveTask;
    final String trackName;
    final GpsTracks tracks;

    SaveDoneRunnable(SaveTrackRunnable saveTask, String trackName, GpsTracks tracks) {
        this.saveTask = saveTask;
        this.trackName = trackName;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        if (saveTask.listener.activity.progressDialog != null && saveTask.listener.activity.progressDialog.isShowing()) {
            saveTask.listener.activity.progressDialog.dismiss();
        }
        Toast.makeText(saveTask.listener.activity, saveTask.listener.activity.getString(R.string.name) + ": " + trackName, Toast.LENGTH_SHORT).show();
        // The flag comes from SaveClickListener's constructor.
        if (saveTask.listener.openListAfterSave) {
            saveTask.listener.activity.openMapEdit(tracks);
        }
    }
}
