/*
 * Starts a save from the editor's name dialog. It posts SavingDialogShowTask to show a progress
 * dialog, then runs TrackSaveTask on a new thread, which reads nameInput and finishOnSave from
 * this listener.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.widget.EditText;

class MapEditSaveDialogListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;
    final EditText nameInput;
    final boolean finishOnSave;

    MapEditSaveDialogListener(MapEditActivity act, EditText ed, boolean fS) {
        activity = act;
        nameInput = ed;
        finishOnSave = fS;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.runOnUiThread(new SavingDialogShowTask(this));
        // The save runs off the UI thread; every UI change it makes comes back through
        // runOnUiThread.
        new Thread(new TrackSaveTask(this)).start();
    }
}
