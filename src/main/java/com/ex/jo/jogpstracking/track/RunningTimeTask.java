/*
 * Background loop for MainActivity that runs on each tick. It watches for a lost location signal,
 * posts ElapsedTimeUpdateTask while the activity is resumed, and starts an address lookup when
 * updates have arrived. It marks its own lifetime in isRunningTimeThread. It exits when the
 * activity is destroyed or when the saved button state says recording has stopped.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class RunningTimeTask implements Runnable {
    final MainActivity activity;

    RunningTimeTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Ticks about once a second (9 × 100 ms + 50 ms, plus work) until destroyed is
     * set.
     */
    public void run() {
        // Set before the loop so the activity can tell a thread is already running; it is reset to
        // false on exit.
        this.activity.isRunningTimeThread = true;
        Log.e("jo.MainActivity", "runningTimeThread - begin");

        while (true) {
            // Copies the stored button state (default true) into stopped. If it stays true, the
            // loop ends here without updating views.
            if (JoGpsTrackerService.stopped) {
                boolean isEnded = false;
                try {
                    SharedPreferences sharedPref = this.activity.getSharedPreferences("jo.jogpstracking.track", Context.MODE_PRIVATE);

                    isEnded = sharedPref.getBoolean("jo.jogpstracking.track_button_state", true);
                    Log.d("jo.MainActivity", "runningTimeThread - stop state: " + isEnded + ", " + JoGpsTrackerService.stopped);
                    if (isEnded != JoGpsTrackerService.stopped) {
                        JoGpsTrackerService.stopped = isEnded;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (JoGpsTrackerService.stopped) {
                    break;
                }
            }
            this.activity.isRunningTimeThread = true;

            // A zero idle time means no idle period is recorded, and the check is skipped.
            // Otherwise, with signalTimeoutSeconds at 30, an idle start 31 s ago marks waiting for
            // fix and restarts location updates.
            if (JoGpsTrackerService.getIdleTime() > 0L) {
                int elapsedTime = (int) ((System.currentTimeMillis() - JoGpsTrackerService.getIdleTime()) / 1000L);
                if (elapsedTime > this.activity.signalTimeoutSeconds) {
                    JoGpsTrackerService.waitingForFix = true;
                    JoGpsTrackerService.restartLocationUpdates(this.activity);
                }
            }

            // Same timeout test against the last update time, but this one only sets
            // locationProcessing, which ElapsedTimeUpdateTask displays.
            if (JoGpsTrackerService.getLastUpdateTime() > 0L) {
                int elapsedTime = (int) ((System.currentTimeMillis() - JoGpsTrackerService.getLastUpdateTime()) / 1000L);
                if (elapsedTime > this.activity.signalTimeoutSeconds) {
                    JoGpsTrackerService.locationProcessing = true;
                }
            }

            if (this.activity.resumed) {
                this.activity.runOnUiThread(new ElapsedTimeUpdateTask(this));
            }

            // The count is cleared before the lookup thread starts, so updates that arrive
            // meanwhile trigger another lookup on the next tick.
            if (this.activity.locationUpdateCount > 0) {
                this.activity.locationUpdateCount = 0;
                new Thread(new AddressLookupRunnable(this)).start();
            }

            try {
                // Sleep is split into 100 ms steps so that destruction is noticed within about 100
                // ms rather than after the whole tick.
                for (int i = 0; i < 9; i++) {
                    if (this.activity.destroyed) break;
                    Thread.sleep(100L);
                }

                if (this.activity.destroyed) break;
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (this.activity.destroyed) break;
        }
        this.activity.isRunningTimeThread = false;
        Log.e("jo.MainActivity", "runningTimeThread - end");
    }
}
