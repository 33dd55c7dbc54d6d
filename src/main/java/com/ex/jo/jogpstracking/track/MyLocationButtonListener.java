/*
 * Returning false from onMyLocationButtonClick leaves the map's default behaviour in place, which
 * moves the camera to the device location.
 */
package com.ex.jo.jogpstracking.track;

import com.google.android.gms.maps.GoogleMap;

class MyLocationButtonListener implements GoogleMap.OnMyLocationButtonClickListener {
    final MapEditActivity activity;

    MyLocationButtonListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }
}
