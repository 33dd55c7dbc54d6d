/*
 * Dialog button handler that stops recording through the activity's stop handler, whichever button
 * was pressed, then hides the shared address view.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.view.View;

class StopDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    StopDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.activity.onClickButtonStop(null);

        MainActivity.addressView.setVisibility(View.GONE);
    }
}
