/*
 * Handles the cancel button of the GPS request dialog: it calls MainActivity.onClickButtonStop
 * with a null view and hides the static address view.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.view.View;

class GpsRequestCancelListener implements DialogInterface.OnClickListener {
    final GpsRequestDialogTask gpsRequestTask;

    GpsRequestCancelListener(GpsRequestDialogTask t) {
        gpsRequestTask = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        gpsRequestTask.activity.onClickButtonStop(null);
        MainActivity.addressView.setVisibility(View.GONE);
    }
}
