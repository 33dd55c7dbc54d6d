/*
 * UI-thread step after LocationDataRunnable that updates the map and speed display for one
 * location broadcast. While the current track has no points, it moves the start marker and the
 * camera to the last position. It redraws the track only for readings that pass the provider test.
 * While the activity is resumed, it shows the speed in mph or km/h.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class MarkerUpdateTask implements Runnable {
    final LocationDataRunnable task;

    MarkerUpdateTask(LocationDataRunnable task) {
        this.task = task;
    }

    public void run() {
        try {
            GpsTrackData r = JoGpsTrackerService.getTrackData();

            // When track data is null, the start-marker step is skipped. Each broadcast before the
            // first point removes the previous marker, so only one start marker remains.
            if ((r != null) && (r.getPointCount() == 0)) {
                LatLng coord = new LatLng(MainActivity.lastLatitude, MainActivity.lastLongitude);
                if (this.task.receiver.activity.startMarker != null) this.task.receiver.activity.startMarker.remove();

                this.task.receiver.activity.startMarkerOptions.position(coord);
                this.task.receiver.activity.startMarker = this.task.receiver.activity.googleMap.addMarker(this.task.receiver.activity.startMarkerOptions);
                Log.e("jo.MainActivity", "onReceive() - addMarker");

                this.task.receiver.activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(coord));

                MainActivity.addressView.setText(MainActivity.addressString);
            }

            // GPS readings count only from 0.8 upward after truncating to tenths: 0.79 gives 7 and
            // is skipped, while 0.8 gives 8. Network readings count only with an accuracy of 51 or
            // less after truncation, so 51.9 passes.
            if ((int) (this.task.speed * 10.0F) >= 8 && this.task.provider.compareTo("gps") == 0) {
                this.task.receiver.activity.drawTrackOnMap();
                MainActivity.addressView.setText(MainActivity.addressString);
            } else if ((int) this.task.accuracy <= 51 && this.task.provider.compareTo("network") == 0) {
                this.task.receiver.activity.drawTrackOnMap();
                MainActivity.addressView.setText(MainActivity.addressString);
            }

            if (this.task.receiver.activity.resumed) {
                int speedHundredths;
                if (this.task.receiver.activity.displayMiles) {
                    // Hundredths of mph: 10 m/s gives 2236.94, truncated to 2236,
                    // shown as 22.36. A result of 0 shows " - ".
                    speedHundredths = (int) (2.23694D * this.task.speed * 100.0D);
                    if (speedHundredths == 0) {
                        this.task.receiver.activity.speedView.setText(" - ");
                    } else {
                        this.task.receiver.activity.speedView.setText(speedHundredths / 100.0D + "");
                    }
                } else {
                    // km/h is computed in hundredths: 5 m/s gives 1800, which is shown as 18.0.
                    speedHundredths = (int) (3.6D * this.task.speed * 100.0D);
                    if (speedHundredths == 0) {
                        this.task.receiver.activity.speedView.setText(" - ");
                    } else {
                        this.task.receiver.activity.speedView.setText(speedHundredths / 100.0D + "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
