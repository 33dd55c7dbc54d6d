/*
 * Handles the OK button of the GPS request dialog by opening the system location source settings
 * from MainActivity. No result is requested, so returning from settings triggers nothing here.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsClickListener implements DialogInterface.OnClickListener {
    final GpsRequestDialogTask task;

    OpenLocationSettingsClickListener(GpsRequestDialogTask t) {
        task = t;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        task.activity.startActivity(intent);
    }
}
