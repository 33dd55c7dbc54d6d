/*
 * Dialog click listener for MainActivity whose handler does nothing, so its button adds no
 * behavior of its own.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class NoOpGpsDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpGpsDialogClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
