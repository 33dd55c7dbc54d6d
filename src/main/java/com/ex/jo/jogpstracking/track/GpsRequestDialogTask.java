/*
 * Builds and shows a dialog asking the user to turn on GPS. OK goes to
 * OpenLocationSettingsClickListener and cancel goes to GpsRequestCancelListener, both of which
 * reach MainActivity through this task.
 */
package com.ex.jo.jogpstracking.track;

import android.app.AlertDialog;
import android.app.Dialog;

class GpsRequestDialogTask implements Runnable {
    final MainActivity activity;

    GpsRequestDialogTask(MainActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        AlertDialog.Builder bd = new AlertDialog.Builder(activity);
        bd.setTitle(activity.getString(R.string.request_gps_title));
        bd.setMessage(activity.getString(R.string.request_gps_message));
        bd.setPositiveButton(activity.getString(android.R.string.ok),
                new OpenLocationSettingsClickListener(this));
        bd.setNegativeButton(activity.getString(android.R.string.cancel),
                new GpsRequestCancelListener(this));
        Dialog dg = bd.create();
        // Clearing both flags means the dialog can only be left through one of its two buttons, so
        // one of the two listeners always runs.
        dg.setCanceledOnTouchOutside(false);
        dg.setCancelable(false);
        dg.show();
    }
}
