/*
 * Answers a dialog button by sending the user to the system location settings, so location can be
 * turned on there and then used on the main screen.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class MyLocationSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MyLocationSettingsClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the system location settings screen and changes nothing else in the activity.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The `which` argument is never read, so any dialog button wired to this listener opens
        // the settings screen.
        activity.startActivity(intent);
    }
}
