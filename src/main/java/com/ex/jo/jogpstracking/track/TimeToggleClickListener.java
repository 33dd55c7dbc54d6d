package com.ex.jo.jogpstracking.track;

import android.view.View;

/**
 * Each click switches the shown time between getDuration() and the span from start time to end
 * time.
 */
class TimeToggleClickListener implements View.OnClickListener {
    final MapEditActivity activity;

    TimeToggleClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any value other than the duration, including the first click, switches to the
            // duration. If both values are equal, every click shows the same value.
            if (activity.totalTimeMillis == activity.tracks.getDuration()) {
                activity.totalTimeMillis = activity.tracks.getEndTime() - activity.tracks.getStartTime();
            } else {
                activity.totalTimeMillis = activity.tracks.getDuration();
            }

            // Zero or negative totals show "-" instead of a formatted duration.
            if (activity.totalTimeMillis <= 0) {
                activity.dateView.setText("-");
            } else {
                activity.dateView.setText(TrackUtil.formatDuration(activity.totalTimeMillis));
            }

            activity.dateView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
