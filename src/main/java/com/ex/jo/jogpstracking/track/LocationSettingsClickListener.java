/*
 * Dialog button handler that opens the system location-source settings screen through the standard
 * settings action, whichever button was pressed.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LocationSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.activity.startActivity(intent);
    }
}
