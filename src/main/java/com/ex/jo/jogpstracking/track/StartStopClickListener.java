/*
 * Toggles recording from one button: it stops when the service reports it is running, and
 * otherwise starts. After starting, it blocks the calling thread for 300 ms, which for a click is
 * the UI thread.
 */
package com.ex.jo.jogpstracking.track;

import android.view.View;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class StartStopClickListener implements View.OnClickListener {

    final MainActivity activity;

    StartStopClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (JoGpsTrackerService.isRunning) {
            this.activity.onClickButtonStop(null);
        } else {
            this.activity.onClickButtonStart(null);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
