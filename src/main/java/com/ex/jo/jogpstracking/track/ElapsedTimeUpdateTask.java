package com.ex.jo.jogpstracking.track;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class ElapsedTimeUpdateTask implements Runnable {

    final RunningTimeTask task;

    ElapsedTimeUpdateTask(RunningTimeTask task) {
        this.task = task;
    }

    public void run() {
        try {
            if (JoGpsTrackerService.waitingForFix) {
                // -65536 is Color.RED and -16776961 is Color.BLUE. Only these two are swapped; any
                // other colour is left as is.
                if (this.task.activity.statusTextView.getCurrentTextColor() == -65536) {
                    this.task.activity.statusTextView.setTextColor(-16776961);
                }

                this.task.activity.statusTextView.setText(this.task.activity.getString(R.string.waiting));
                this.task.activity.speedView.setText(" - ");
            } else {
                if (this.task.activity.statusTextView.getCurrentTextColor() == -16776961) {
                    this.task.activity.statusTextView.setTextColor(-65536);
                }

                this.task.activity.statusTextView.setText(this.task.activity.getString(R.string.recording));
            }
            if (JoGpsTrackerService.locationProcessing) {
                // 0 is View.VISIBLE and 8 is View.GONE.
                this.task.activity.mapOntopView.setVisibility(0);
            } else {
                this.task.activity.mapOntopView.setVisibility(8);
            }

            // Counts from the service start time to now.
            this.task.activity.elapsedTimeView.setText(TrackUtil.formatDuration(System.currentTimeMillis() - JoGpsTrackerService.getStartTime()));
            if (JoGpsTrackerService.getTrackData() != null) {
                // Distance is truncated to whole metres before any conversion.
                int distance = (int) JoGpsTrackerService.getTrackData().getDistance();

                if (this.task.activity.displayMiles) {
                    // 2000 m gives 6561 ft. From 5280 ft up it is shown in miles, truncated to
                    // three decimals: 1.242 mi.
                    int feet = (int) (3.28084D * distance);

                    if (feet >= 5280) {
                        this.task.activity.distanceView.setText((int) (feet / 5280.0D * 1000.0D) / 1000.0D + " mi");
                    } else {
                        this.task.activity.distanceView.setText(feet + " ft");
                    }
                } else if (distance >= 1000) {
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
