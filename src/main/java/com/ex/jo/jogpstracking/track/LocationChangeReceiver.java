/*
 * Broadcast receiver for the tracker service's location and GPS-status actions. A location change
 * stores the latitude, longitude and address in MainActivity's static fields and the text copies
 * in the activity. It then hands speed, provider and accuracy to a LocationDataRunnable on a new
 * thread, which does the address lookup and posts the map update. The GPS enable and disable
 * actions hide or show the shared warning view.
 */
package com.ex.jo.jogpstracking.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class LocationChangeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    LocationChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.ex.jo.jogpstracking.track.service.location.change")) {
            try {
                String time = intent.getStringExtra("time");
                MainActivity.lastLatitude = intent.getDoubleExtra("latitude", 0.0D);
                MainActivity.lastLongitude = intent.getDoubleExtra("longitude", 0.0D);

                this.activity.lastLatText = (MainActivity.lastLatitude + "");
                this.activity.lastLngText = (MainActivity.lastLongitude + "");
                float speed = intent.getFloatExtra("speed", 0.0F);
                float accuracy = intent.getFloatExtra("accuracy", 0.0F);
                double altitude = intent.getDoubleExtra("altitude", 0.0D);
                // A missing addrstr extra leaves addressString null, and LocationDataRunnable then
                // looks the address up itself.
                MainActivity.addressString = intent.getStringExtra("addrstr");
                String provider = intent.getStringExtra("provider");
                // The provider defaults to empty, so the compareTo calls in MarkerUpdateTask never
                // receive null.
                if (provider == null) {
                    provider = "";
                }

                new Thread(new LocationDataRunnable(this, speed, provider, accuracy)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals("com.ex.jo.jogpstracking.track.service.gps.status.enable")) {
            MainActivity.gpsWarningView.setVisibility(View.GONE);
        } else if (intent.getAction().equals("com.ex.jo.jogpstracking.track.service.gps.status.disable")) {
            MainActivity.gpsWarningView.setVisibility(View.VISIBLE);
        }
    }
}
