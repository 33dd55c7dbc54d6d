package com.ex.jo.jogpstracking.track;

import android.location.Location;
import android.util.Log;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

/**
 * Looks up an address for the last known location and hands it to the UI thread. It does this only
 * while recording, that is while the tracker service is not stopped.
 */
class AddressLookupRunnable implements Runnable {
    final RunningTimeTask host;

    AddressLookupRunnable(RunningTimeTask task) {
        host = task;
    }

    @Override
    public void run() {
        try {
            if (!JoGpsTrackerService.stopped) {
                Location loc = JoGpsTrackerService.getLastLocation(host.activity);
                if (loc != null) {
                    String address = TrackUtil.getAddressFromLocation(host.activity,
                            loc.getLatitude(), loc.getLongitude());
                    // stopped is checked again because tracking may have stopped while the lookup
                    // ran. In that case the address is dropped.
                    if (!JoGpsTrackerService.stopped) {
                        if (address!=null) {
                            host.activity.runOnUiThread(new AddressDisplayRunnable(this, address));
                        }
                    }
                } else {
                    Log.e("jo.MainActivity", "runningTimeThread - loc is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
