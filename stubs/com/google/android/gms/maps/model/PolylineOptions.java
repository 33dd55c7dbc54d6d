// Stand-in for the Google Maps API (not served here): how a new polyline looks.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    int color = 0xff000000;
    float width = 10;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
