package com.ex.jo.jogpstracking.track;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class CameraMoveTask implements Runnable {
    final LocationUpdateTask locationTask;

    CameraMoveTask(LocationUpdateTask locationTask) {
        this.locationTask = locationTask;
    }

    /**
     * Recentres only in follow mode and once googleMap exists. Uses the static coordinates as they
     * are when this runs, not when it was posted.
     */
    public void run() {
        try {
            if (MainActivity.followCurrentLocation) {
                if (this.locationTask.activity.googleMap != null) {
                    LatLng pos = new LatLng(MainActivity.latitude, MainActivity.longitude);
                    this.locationTask.activity.googleMap.a(CameraUpdateFactory.a(pos));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
