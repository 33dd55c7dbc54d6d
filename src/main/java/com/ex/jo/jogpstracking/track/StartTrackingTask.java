/*
 * Starts a tracking session from MainActivity. It clears the service's static stopped flag,
 * switches the screen to tracking views, starts JoGpsTrackerService by action and package, and
 * commits the button and service-running flags to preferences. It then derives the distance units
 * and the signal timeout from saved settings, turns the button into a stop button and starts the
 * activity's time thread. A preference failure is only printed, so those two fields keep their
 * earlier values.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class StartTrackingTask implements Runnable {
    final MainActivity activity;

    StartTrackingTask(MainActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        JoGpsTrackerService.stopped = false;
        activity.statusTextView.setText(activity.getString(R.string.waiting));
        activity.mapOntopView.setVisibility(View.GONE);
        activity.prepareTrackingViews();
        Toast.makeText(activity, activity.getString(R.string.start_caution_coment),
                Toast.LENGTH_SHORT).show();
        Intent service = new Intent("com.ex.jo.jogpstracking.track.service.JoGpsTrackerService");
        // setPackage restricts the action intent to this app's own package.
        service.setPackage("com.ex.jo.jogpstracking.track");
        activity.startService(service);
        Log.d("jo.MainActivity", "onClickButtonStart() - startService");
        try {
            SharedPreferences preferences = activity.getSharedPreferences("jo.jogpstracking.track",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("jo.jogpstracking.track_button_state", false);
            editor.putBoolean("jo.jogpstracking.track_service_running_state", true);
            editor.commit();
            // Only a stored 1 enables miles; a missing key reads as -1 and leaves displayMiles
            // false.
            final int fDM = preferences.getInt("isdisplaymiles", -1);
            if (fDM == 1)
                activity.displayMiles = true;
            else
                activity.displayMiles = false;
            final long utMillis = preferences.getLong("minupdatetime", 1500L);
            // Intervals up to 3000 ms give 15 seconds. Longer ones give four times the whole
            // seconds, so 4500 ms gives 4 * 4 = 16.
            if (utMillis <= 3000L)
                activity.signalTimeoutSeconds = 15;
            else
                activity.signalTimeoutSeconds = (int) (utMillis / 1000L * 4L);
            activity.recordValueIndex = preferences.getInt("settings_record_value_index", 0);
            // Record index 1 overrides the value with 40 seconds.
            if (activity.recordValueIndex == 1) {
                activity.signalTimeoutSeconds = 40;
            }
            // The floor covers intervals just over 3000 ms, e.g. 3500 ms gives 3 * 4 = 12, which
            // is raised to 15.
            if (activity.signalTimeoutSeconds < 15) {
                activity.signalTimeoutSeconds = 15;
            }
            Log.d("jo.MainActivity", "onClickButtonStart() - fDM: " + fDM + ", nss: "
                    + activity.signalTimeoutSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.startStopButton.setBackgroundResource(R.drawable.fab_selector_sq_2);
        activity.startStopButton.setText(activity.getString(R.string.stop));
        activity.actionBar.hide();
        activity.topTextLayout.setVisibility(View.VISIBLE);
        MainActivity.addressView.setVisibility(View.VISIBLE);
        activity.startTimeThread();
    }
}
