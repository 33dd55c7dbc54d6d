/*
 * A dialog cancel listener that ignores the cancel; it holds the activity but does nothing with
 * it.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
    final MapEditActivity activity;

    NoOpCancelListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
    }
}
