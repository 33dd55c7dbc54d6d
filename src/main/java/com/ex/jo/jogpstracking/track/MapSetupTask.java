package com.ex.jo.jogpstracking.track;

import android.content.pm.PackageManager;
import android.os.Build;

import com.ex.jo.jogpstracking.track.fragment.MySupportMapFragment;

class MapSetupTask implements Runnable {
    final MainActivity activity;

    MapSetupTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Binds the map fragment once, while mapFragment is null, and only with fine or coarse
        // location granted. Below API 23 no runtime check applies.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || this.activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || this.activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                && this.activity.mapFragment == null) {
            this.activity.mapFragment = ((MySupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.main_map));
            this.activity.mapFragment.getMapAsync(this.activity);
        }

    }
}
