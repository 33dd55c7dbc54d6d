package com.ex.jo.jogpstracking.track;

import android.os.Build;

import com.ex.jo.jogpstracking.track.fragment.MySupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

class MapSetupTask implements Runnable {
    final MainActivity activity;

    MapSetupTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Binds the map fragment once, while mapFragment is null, and only with fine or coarse
        // location granted. Below API 23 no runtime check applies. 0 is PERMISSION_GRANTED.
        if ((Build.VERSION.SDK_INT < 23
                || this.activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0
                || this.activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0)
                && this.activity.mapFragment == null) {
            this.activity.mapFragment = ((MySupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.main_map));
            this.activity.mapFragment.getMapAsync((OnMapReadyCallback) this.activity);
        }

    }
}
