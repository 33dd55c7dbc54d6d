/*
 * Saves MainActivity's current track when the naming dialog is canceled. It posts
 * SaveTrackProgressTask to show a progress dialog, then runs SaveTrackTask on a new thread, which
 * reads nameInput and finishOnCancel.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveTrackCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;
    final EditText nameInput;
    final boolean finishOnCancel;

    SaveTrackCancelListener(MainActivity act, EditText v, boolean fC) {
        activity = act;
        nameInput = v;
        finishOnCancel = fC;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.runOnUiThread(new SaveTrackProgressTask(this));
        new Thread(new SaveTrackTask(this)).start();
    }
}
