/*
 * Runnable that LocationUpdateTask posts to the UI thread. It recentres the map on the shared last
 * latitude and longitude, but only while followCamera is set and the activity holds a map object.
 */
package com.ex.jo.jogpstracking.track;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class CameraMoveTask implements Runnable {
    final LocationUpdateTask locationTask;

    CameraMoveTask(LocationUpdateTask locationTask) {
        this.locationTask = locationTask;
    }

    public void run() {
        try {
            if (MainActivity.followCamera) {
                // With no map object yet, the move is skipped rather than failing, and any later
                // exception is only logged.
                if (this.locationTask.activity.googleMap != null) {
                    LatLng pos = new LatLng(MainActivity.lastLatitude, MainActivity.lastLongitude);
                    this.locationTask.activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
