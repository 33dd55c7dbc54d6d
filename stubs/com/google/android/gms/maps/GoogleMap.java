// Stand-in for the Google Maps API (not served here): no tiles are drawn; it keeps the markers,
// polylines, camera and listeners that the code hands it, on 256-px Web-Mercator tiles.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    public boolean myLocationEnabled;
    public OnMapClickListener mapClickListener;
    public OnMyLocationButtonClickListener myLocationButtonClickListener;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; the library throws SecurityException when location permission is
        // missing.
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        // Fixed here, while the library's maximum varies with map type and place.
        return 21;
    }

    public float getMinZoomLevel() {
        return 2;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double width = (ne.longitude - sw.longitude) / 360;
            double height = mercatorY(ne.latitude) - mercatorY(sw.latitude);
            // A view with no size still counts as 1 px here, whereas the library throws for bounds
            // updates before layout.
            double room = Math.max(1, view.getWidth() - 2 * update.padding);
            double roomY = Math.max(1, view.getHeight() - 2 * update.padding);
            zoom = (float) Math.min(log2(room / 256 / width), log2(roomY / 256 / height));
        }
        zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
        camera = new CameraPosition(target, zoom);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, where the library moves the camera gradually over time.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        // Draws the host view, not map tiles, on a later main-looper turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                        Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double log2(double x) {
        return x <= 0 || Double.isInfinite(x) ? Double.MAX_VALUE : Math.log(x) / Math.log(2);
    }
}
