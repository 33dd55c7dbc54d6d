/*
 * Handles taps on the map's my-location button by leaving the camera move to the map itself.
 */
package com.ex.jo.jogpstracking.track;

import com.google.android.gms.maps.GoogleMap;

class MainMyLocationButtonListener implements GoogleMap.OnMyLocationButtonClickListener {
    final MainActivity activity;

    MainMyLocationButtonListener(MainActivity act) {
        activity = act;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default move to the user's location.
        return false;
    }
}
