/*
 * Computes the average speed from the activity's distanceMeters and the tracks' duration in
 * milliseconds, and toggles speedView between two units.
 */
package com.ex.jo.jogpstracking.track;

import android.view.View;

class SpeedToggleClickListener implements View.OnClickListener {
    final MapEditActivity activity;

    SpeedToggleClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    // Each click switches the average speed between the two units of the chosen system
    @Override
    public void onClick(View v) {
        long totalTime = activity.tracks.getDuration();
        double speed;
        // The dash stays when the distance or the duration is zero or less, or when the duration
        // is under one second.
        activity.speedView.setText("-");

        if (activity.distanceMeters > 0 && totalTime > 0) {
            long totalSeconds = totalTime / 1000;

            // Durations of 1 to 999 ms become 0 seconds after the division and return here,
            // leaving the dash.
            if (totalSeconds <= 0) {
                return;
            }

            speed = (double) activity.distanceMeters / totalSeconds;

            if (activity.displayMiles) {
                // Values are truncated to two decimals: 5.0 m/s gives 11.18 mph and 16.4 ft/s.
                int mphHundredths = (int) (speed * 2.23694 * 100);
                int fpsHundredths = (int) (speed * 3.28084 * 100);

                // Speeds whose mph value truncates to 0 hundredths leave the dash.
                if (mphHundredths > 0) {
                    double miles = mphHundredths / 100.0;
                    double fs = fpsHundredths / 100.0;

                    // The current unit is read from averageSpeed: exact equality with the fresh
                    // mph value works because both come from the same truncation, and any other
                    // value, such as a km/h figure, shows mph.
                    if (activity.averageSpeed == miles) {
                        activity.averageSpeed = fs;
                        activity.speedView.setText(activity.averageSpeed + " ft/s");
                    } else {
                        activity.averageSpeed = miles;
                        activity.speedView.setText(activity.averageSpeed + " mph");
                    }
                }
            } else {
                // Example: 10000 m over 2000 s is 5.0 m/s, which is 1800 hundredths of km/h, so a
                // click shows 18.0 km/h and the next click shows 5.0 m/s.
                double mps = (int) (speed * 100) / 100.0;

                int kmph = (int) (speed * 3.6 * 100);
                double km = kmph / 100.0;

                // A kmph of 0 hundredths, meaning under 0.01 km/h, leaves the dash.
                if (kmph > 0) {
                    if (activity.averageSpeed == km) {
                        activity.averageSpeed = mps;
                        activity.speedView.setText(activity.averageSpeed + " m/s");
                    } else {
                        activity.averageSpeed = km;
                        activity.speedView.setText(activity.averageSpeed + " km/h");
                    }
                }
            }
        }
    }
}
