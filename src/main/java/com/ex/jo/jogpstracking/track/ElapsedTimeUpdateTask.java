/*
 * Runnable that RunningTimeTask posts to the UI thread to refresh the recording screen from the
 * service's static state. It shows a waiting or recording status and shows or hides mapOntopView
 * while locations are processing. It also sets the time elapsed since the service start and the
 * track distance. Distance is shown in feet or miles when displayMiles is set, and in metres or
 * kilometres otherwise.
 */
package com.ex.jo.jogpstracking.track;

import android.graphics.Color;
import android.view.View;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class ElapsedTimeUpdateTask implements Runnable {

    final RunningTimeTask task;

    ElapsedTimeUpdateTask(RunningTimeTask task) {
        this.task = task;
    }

    public void run() {
        try {
            if (JoGpsTrackerService.waitingForFix) {
                // Only red and blue are swapped; any other colour is left as is.
                if (this.task.activity.statusTextView.getCurrentTextColor() == Color.RED) {
                    this.task.activity.statusTextView.setTextColor(Color.BLUE);
                }

                this.task.activity.statusTextView.setText(this.task.activity.getString(R.string.waiting));
                this.task.activity.speedView.setText(" - ");
            } else {
                if (this.task.activity.statusTextView.getCurrentTextColor() == Color.BLUE) {
                    this.task.activity.statusTextView.setTextColor(Color.RED);
                }

                this.task.activity.statusTextView.setText(this.task.activity.getString(R.string.recording));
            }
            // RunningTimeTask sets locationProcessing once updates have been silent for longer
            // than signalTimeoutSeconds.
            if (JoGpsTrackerService.locationProcessing) {
                this.task.activity.mapOntopView.setVisibility(View.VISIBLE);
            } else {
                this.task.activity.mapOntopView.setVisibility(View.GONE);
            }

            this.task.activity.elapsedTimeView.setText(TrackUtil.formatDuration(System.currentTimeMillis() - JoGpsTrackerService.getStartTime()));
            if (JoGpsTrackerService.getTrackData() != null) {
                // The distance is truncated to whole metres before any conversion, so 1234.9
                // becomes 1234.
                int distance = (int) JoGpsTrackerService.getTrackData().getDistance();

                if (this.task.activity.displayMiles) {
                    // Feet are truncated as well, and miles keep three truncated decimals: 1700 m
                    // gives 5577 ft, then 5577 / 5280 = 1.05625, shown as 1.056 mi.
                    int feet = (int) (3.28084D * distance);

                    if (feet >= 5280) {
                        this.task.activity.distanceView.setText((int) (feet / 5280.0D * 1000.0D) / 1000.0D + " mi");
                    } else {
                        this.task.activity.distanceView.setText(feet + " ft");
                    }
                } else if (distance >= 1000) {
                    // Kilometres are not rounded: 1234 m shows as 1.234 km, while 999 m stays in
                    // metres.
                    this.task.activity.distanceView.setText(distance / 1000.0D + " km");
                } else {
                    this.task.activity.distanceView.setText(distance + " m");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
