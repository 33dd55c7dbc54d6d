/*
 * Runs on the UI thread after TrackSaveTask stores an edited track. It closes the saving dialog,
 * shows a toast with savedName, shows the new title, and gives a single-track entry the saved
 * name. When a KML import path is set, it also marks the editor modified and hides the edit menu
 * group. With finishOnSave, it then leaves the editor through onBackPressed.
 */
package com.ex.jo.jogpstracking.track;

import android.widget.Toast;

class TrackSaveFinishTask implements Runnable {
    final TrackSaveTask saveTask;

    TrackSaveFinishTask(TrackSaveTask task) {
        saveTask = task;
    }

    @Override
    public void run() {
        if (saveTask.saveListener.activity.mProgressDialog != null
                && saveTask.saveListener.activity.mProgressDialog.isShowing()) {
            saveTask.saveListener.activity.mProgressDialog.dismiss();
        }
        if (saveTask.saveListener.activity.mImportKmlPath != null) {
            saveTask.saveListener.activity.modified = true;
            saveTask.saveListener.activity.runOnUiThread(new HideEditMenuTask(this));
        }
        Toast.makeText(saveTask.saveListener.activity, saveTask.saveListener.activity.getString(R.string.name) + ": "
                + saveTask.saveListener.activity.savedName, Toast.LENGTH_SHORT).show();
        saveTask.saveListener.activity.textViewName.setText(saveTask.saveListener.activity.tracks.getTitle());
        // Only an entry holding exactly one track has its track renamed; entries with several
        // tracks keep their track names.
        if (saveTask.saveListener.activity.tracks.getTrackCount() == 1) {
            saveTask.saveListener.activity.tracks.getTrack(0).setName(
                    saveTask.saveListener.activity.savedName);
        }
        if (saveTask.saveListener.finishOnSave) {
            saveTask.saveListener.activity.modified = true;
            saveTask.saveListener.activity.onBackPressed();
        }
    }
}
