/*
 * Runs on the UI thread after a successful save in MainActivity. It closes the progress dialog and
 * shows a toast made of the name string resource, a colon and the typed name.
 */
package com.ex.jo.jogpstracking.track;

import android.widget.Toast;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

class SaveTrackToastTask implements Runnable {
    final SaveTrackTask task;
    final String trackName;
    final GpsTracks tracks;

    SaveTrackToastTask(SaveTrackTask t, String s, GpsTracks trs) {
        task = t;
        trackName = s;
        tracks = trs;
    }

    @Override
    public void run() {
        // Closing the dialog here means SaveTrackDismissTask, posted afterwards, finds it already
        // dismissed.
        if (task.cancelTask.activity.progressDialog != null
                && task.cancelTask.activity.progressDialog.isShowing()) {
            task.cancelTask.activity.progressDialog.dismiss();
        }
        Toast.makeText(task.cancelTask.activity, task.cancelTask.activity.getString(R.string.name) + ": "
                + trackName, Toast.LENGTH_SHORT).show();
        // openMapEdit is called only when closing was requested.
        if (task.cancelTask.finishOnCancel) {
            // openMapEdit receives the GpsTracks built by SaveTrackTask, not MainActivity's
            // current track, which is cleared after saving.
            task.cancelTask.activity.openMapEdit(tracks);
        }
    }
}
