/*
 * Background task that fetches the service's last known location and stores it in MainActivity's
 * static coordinates and text fields. It posts CameraMoveTask, then resolves the address and posts
 * AddressTextTask to show it. With no location, the camera still moves to whatever coordinates
 * were stored earlier, and the address is left unchanged.
 */
package com.ex.jo.jogpstracking.track;

import android.location.Location;
import android.util.Log;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class LocationUpdateTask implements Runnable {
    final MainActivity activity;

    LocationUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            Location loc = JoGpsTrackerService.getLastLocation(this.activity);

            if (loc != null) {
                MainActivity.lastLatitude = loc.getLatitude();
                MainActivity.lastLongitude = loc.getLongitude();
            }

            // This is posted before the address lookup, so the map recentres without waiting for
            // the lookup to finish.
            this.activity.runOnUiThread(new CameraMoveTask(this));

            if (loc != null) {
                this.activity.lastLatText = (MainActivity.lastLatitude + "");
                this.activity.lastLngText = (MainActivity.lastLongitude + "");
                Log.d("jo.MainActivity", "onResume() - set lat & lng");

                MainActivity.addressString = TrackUtil.getAddressFromLocation(this.activity, MainActivity.lastLatitude, MainActivity.lastLongitude);

                this.activity.runOnUiThread(new AddressTextTask(this));
            } else {
                Log.e("jo.MainActivity", "onResume() - loc is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
