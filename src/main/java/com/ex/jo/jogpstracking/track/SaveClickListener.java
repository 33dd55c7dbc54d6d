/*
 * Handles a click in the save dialog. It shows progress on the UI thread, then runs
 * SaveTrackRunnable on a new background thread. Its fields carry the activity, the name field and
 * the open-list flag to those runnables.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText nameInput;
    final boolean openListAfterSave;

    SaveClickListener(MainActivity activity, EditText nameInput, boolean openListAfterSave) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.openListAfterSave = openListAfterSave;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button is not checked, so any button wired to this listener starts a save.
        activity.runOnUiThread(new SaveProgressRunnable(this));
        new Thread(new SaveTrackRunnable(this)).start();
    }
}
