/*
 * Applies settings sent by broadcast to the service it was built with: a changed update interval
 * re-requests location updates, a changed notification-bar flag refreshes the notification, and a
 * refresh action re-requests updates unconditionally.
 */
package com.ex.jo.jogpstracking.track.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcast receiver which receives changed basic settings and applies them to the service.
 */
class SettingsReceiver extends BroadcastReceiver {

    /**
     * Target of every change; its fields are written directly.
     */
    private final JoGpsTrackerService service;

    SettingsReceiver(JoGpsTrackerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.ex.jo.jogpstracking.track.setting.values")) { // update location manager
            try {
                Log.e("jo.JoGpsTrackerService", "BroadcastReceiver onReceive()");
                // The current value is the default, so a missing extra counts as unchanged and
                // triggers nothing.
                long newInterval = intent.getLongExtra("minupdatetime", service.minUpdateTime);
                if (newInterval != service.minUpdateTime) {
                    Log.e("jo.JoGpsTrackerService", "update time changed: " + newInterval);
                    service.minUpdateTime = newInterval;
                    // Re-requested only on a real change, so repeated identical broadcasts cause
                    // no work.
                    service.requestLocationUpdates();
                }

                boolean newDisableNoti = intent.getBooleanExtra("isdisablenotibar", JoGpsTrackerService.disableNotiBar);
                if (newDisableNoti != JoGpsTrackerService.disableNotiBar) {
                    Log.e("jo.JoGpsTrackerService", "isDisableNotiBar value changed: " + newDisableNoti);
                    JoGpsTrackerService.disableNotiBar = newDisableNoti;
                    service.refreshNotiBar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.ex.jo.jogpstracking.track.service.location.refresh")) {
            // Unlike the settings action, this re-requests updates without comparing any value.
            service.requestLocationUpdates();
        }
    }
}
