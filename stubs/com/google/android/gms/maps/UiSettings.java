// Stand-in for the Google Maps API (not served here): keeps which map controls are on.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Flags are only stored; unlike the real map, no controls appear.
     */
    public boolean compassEnabled, zoomControlsEnabled, myLocationButtonEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
