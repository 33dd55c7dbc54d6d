/*
 * Handles a MapEditActivity dialog's button. With finishOnClose set, it marks the editor modified
 * and then runs its back handling; otherwise the click does nothing here.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class MapEditPositiveCloseListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;
    final boolean finishOnClose;

    MapEditPositiveCloseListener(MapEditActivity act, boolean fC) {
        activity = act;
        finishOnClose = fC;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (finishOnClose) {
            activity.modified = true;
            activity.onBackPressed();
        }
    }
}
