/*
 * A dialog click listener whose onClick is empty, so pressing the button has no effect beyond what
 * the dialog does itself.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;

    DismissDialogClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
