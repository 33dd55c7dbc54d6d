/*
 * Moves the map camera so the whole path in activity.points is visible, reaching the activity
 * through the PathDrawnRunnable that created it.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

class FitPathToMapRunnable implements Runnable {
    final PathDrawnRunnable parent;

    FitPathToMapRunnable(PathDrawnRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            Log.e("jo.MapEditActivity", "drawPathOnMap() - num: " + parent.activity.points.size());
            // A single point has no extent to fit, so the camera just centres on it.
            if (parent.activity.points.size() == 1) {
                parent.activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(parent.activity.points.get(0)));
            } else {
                CameraUpdate cameraUpdate;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < parent.activity.points.size(); i++) {
                    builder.include(parent.activity.points.get(i));
                }
                // 150 is the padding in pixels around the bounds. An empty points list makes
                // builder.build() throw, and the catch below swallows it.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                parent.activity.googleMap.moveCamera(cameraUpdate);

                // Limit the zoom level when the bounds are very small
                if ((int) parent.activity.googleMap.getCameraPosition().zoom > 18) {
                    // The zoom is truncated to int before the check, so 18.7 counts as 18 and
                    // stays, while 19.2 is reset to 18.
                    parent.activity.googleMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
