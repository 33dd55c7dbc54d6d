package com.ex.jo.jogpstracking.track;

import com.google.android.gms.maps.GoogleMap;

class MyLocationButtonListener2 implements GoogleMap.OnMyLocationButtonClickListener {
    final MainActivity activity;

    MyLocationButtonListener2(MainActivity act) {
        activity = act;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default move to the user's location.
        return false;
    }
}
