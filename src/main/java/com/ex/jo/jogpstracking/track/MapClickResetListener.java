/*
 * Listens for taps on MainActivity's map and clears the static followCamera flag; the tapped
 * position itself is ignored.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickResetListener implements GoogleMap.OnMapClickListener {
    final MainActivity activity;

    MapClickResetListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any map tap clears followCamera.
        MainActivity.followCamera = false;
        Log.d("jo.MainActivity", "MapClicked");
    }
}
