/*
 * A map click listener that ignores every tap, so tapping the map changes nothing held by the
 * activity.
 */
package com.ex.jo.jogpstracking.track;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class NoOpMapClickListener implements GoogleMap.OnMapClickListener {
    final MapEditActivity activity;

    NoOpMapClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(LatLng latlng) {
    }
}
