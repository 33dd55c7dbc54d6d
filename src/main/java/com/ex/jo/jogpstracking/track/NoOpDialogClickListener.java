/*
 * A dialog button listener whose onClick is empty, so the click has only whatever effect the
 * dialog applies itself.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;

    NoOpDialogClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
