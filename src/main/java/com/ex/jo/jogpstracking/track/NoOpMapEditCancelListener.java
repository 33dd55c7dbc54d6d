/*
 * Cancel listener for MapEditActivity dialogs whose handler does nothing, so canceling adds no
 * behavior of its own.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class NoOpMapEditCancelListener implements DialogInterface.OnCancelListener {
    final MapEditActivity activity;

    NoOpMapEditCancelListener(MapEditActivity act) {
        activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
