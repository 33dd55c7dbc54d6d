/*
 * Background step between LocationChangeReceiver and MarkerUpdateTask. When the broadcast carried
 * no address, it fills MainActivity.addressString by a lookup from the last coordinates. It then
 * posts a MarkerUpdateTask to the UI thread, which reads this object's speed, provider and
 * accuracy.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

class LocationDataRunnable implements Runnable {
    final LocationChangeReceiver receiver;
    final float speed;
    final String provider;
    final float accuracy;

    LocationDataRunnable(LocationChangeReceiver locationChangeReceiver, float speed, String provider, float accuracy) {
        this.receiver = locationChangeReceiver;
        this.speed = speed;
        this.provider = provider;
        this.accuracy = accuracy;
    }

    public void run() {
        if (MainActivity.addressString == null) {
            Log.e("jo.MainActivity", "jo.b.onReceive() - addrStr null");
            MainActivity.addressString = TrackUtil.getAddressFromLocation(this.receiver.activity, MainActivity.lastLatitude, MainActivity.lastLongitude);
        }

        this.receiver.activity.runOnUiThread(new MarkerUpdateTask(this));
    }
}
