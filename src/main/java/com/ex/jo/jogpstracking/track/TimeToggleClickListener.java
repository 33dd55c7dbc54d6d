/*
 * Toggles durationView between the tracks' duration and the span from start time to end time. The
 * current choice is read from whether totalTime equals the duration.
 */
package com.ex.jo.jogpstracking.track;

import android.view.View;

class TimeToggleClickListener implements View.OnClickListener {
    final MapEditActivity activity;

    TimeToggleClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.totalTime == activity.tracks.getDuration()) {
                // If the span equals the duration, every click shows the same value.
                activity.totalTime = activity.tracks.getEndTime() - activity.tracks.getStartTime();
            } else {
                activity.totalTime = activity.tracks.getDuration();
            }

            // Zero or negative, for example an end time before the start time, shows a dash
            // instead of a formatted duration.
            if (activity.totalTime <= 0) {
                activity.durationView.setText("-");
            } else {
                activity.durationView.setText(TrackUtil.formatDuration(activity.totalTime));
            }

            activity.durationView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
