/*
 * When a MapEditActivity dialog is canceled with finishOnCancel set, marks the editor modified and
 * then runs its back handling. Without the flag, canceling does nothing here.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class MapEditCancelCloseListener implements DialogInterface.OnCancelListener {
    final MapEditActivity activity;
    final boolean finishOnCancel;

    MapEditCancelCloseListener(MapEditActivity act, boolean fC) {
        activity = act;
        finishOnCancel = fC;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (finishOnCancel) {
            // modified is set before onBackPressed, so the back handling sees the new value.
            activity.modified = true;
            activity.onBackPressed();
        }
    }
}
