/*
 * Runs the main map screen. While idle it shows the device position on a Google Map, and it starts
 * and stops track recording done by JoGpsTrackerService, drawing the recorded track from that
 * service's static data. Idle fixes come from this activity's own LocationManager registration; it
 * is removed when recording starts, on pause and on destroy, and requested again after a stop and
 * in onResume when not recording. State is shared with the service through its static flags
 * stopped and isRunning, and through the SharedPreferences file "jo.jogpstracking.track", which
 * keeps the button state, last coordinates, map zoom and the miles setting between starts.
 * onResume reconciles these values and rebuilds an interrupted track from rec.gps when the flags
 * disagree. When no recording runs, it also hands a KML file from a VIEW or SEND intent to
 * MapEditActivity.
 */
package com.ex.jo.jogpstracking.track;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.jo.jogpstracking.track.analytics.AnalyticsApplication;
import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.fragment.MySupportMapFragment;
import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Implements LocationListener so that requestGpsUpdates can register the activity itself; of the
 * listener callbacks, only onLocationChanged has a body.
 */
public class MainActivity extends AppCompatActivity implements
        LocationListener, OnMapReadyCallback {

    /**
     * Set to the newest instance in onCreate and never reset in this class; being static, it keeps
     * that reference until another onCreate replaces it.
     */
    public static Activity currentActivity = null;

    /**
     * Defaults until onCreate replaces both with the line_red2 and line_blue2 resource colours.
     * drawTrackOnMap paints the polyline with lineRedColor only when it creates the line, so a
     * change affects only lines created later.
     */
    public static int lineRedColor = Color.RED;
    public static int lineBlueColor = Color.BLUE;

    /**
     * Position used to centre the camera and place the end marker. onLocationChanged writes it
     * from accurate idle fixes, and drawTrackOnMap writes it from the newest track point on its
     * first draw; both stay 0 until one of these runs.
     */
    static double lastLatitude = 0;
    static double lastLongitude = 0;

    /**
     * Only read in stopRecording, where a null value hides the address view once recording ends.
     */
    static String currentKmlPath = null;

    static String addressString = null;

    /**
     * Cleared by disableFollowOnTouch on a finger-down, so idle fixes and track redraws stop
     * moving the camera; onClickButtonMyLocation sets it back to true. It is static because the
     * static touch hook writes it.
     */
    static boolean followCamera = true;

    private ImageButton myLocationButton;
    private ImageButton zoomPlusButton;
    private ImageButton zoomMinusButton;

    Button startStopButton;
    TextView statusTextView;

    static TextView addressView;
    /**
     * Only ever hidden in this class, each time the GPS provider is found enabled in
     * onClickButtonMyLocation, onClickButtonStart or onResume.
     */
    static TextView gpsWarningView;
    TextView elapsedTimeView;
    TextView distanceView;
    TextView speedView;
    /**
     * Shown in onResume only while the service reports locationProcessing; stopRecording and every
     * onResume hide it first.
     */
    TextView mapOntopView;

    // Obtain the Google Analytics Tracker object from the Application
    // onCreate()
    private Tracker tracker;

    /**
     * Null until onCreateOptionsMenu stores the inflated menu here, just before it calls updateUi.
     */
    Menu optionsMenu;

    private Toolbar toolbar;
    ActionBar actionBar;

    MySupportMapFragment mapFragment;
    GoogleMap googleMap;

    private UiSettings uiSettings;
    private Polyline trackPolyline;

    LinearLayout topTextLayout;
    private AdView adView;
    private LinearLayout bottomEmptyBox;

    int defaultZoom = 20;

    int statusCode;

    private int stateOne = 0;
    /**
     * 0 by default. initCountryMode sets it to 1 when the marker directory exists, and then ads
     * stay visible even in the countries that would otherwise hide them.
     */
    private int testMode = 0;
    private int stateTwo = 0;
    private int stateThree = 0;

    /**
     * True from onResume until onPause.
     */
    boolean resumed = true;
    private LocationManager locationManager;

    /**
     * Text forms of the last position found by onClickButtonMyLocation. stopRecording and
     * onDestroy save them to preferences only when both are set, and moveMapToLastLocation parses
     * them back on the next map start.
     */
    String lastLatText = null;
    String lastLngText = null;

    /**
     * Track offered in the save dialog: either a copy of the service's data taken in stopRecording
     * or a track rebuilt from rec.gps in onResume. showSaveTrackDialog stamps its end time.
     */
    GpsTrackData currentTrack = null;

    /**
     * Keeps its initial value if the TelephonyManager lookup in onCreate fails; initCountryMode
     * and the miles default in onCreate both read it.
     */
    private String networkCountryIso = "";

    /**
     * Each marker field holds at most one marker on the map. Every place that adds a new one
     * removes the previous marker first, and clearMapOverlays removes all three when recording
     * stops.
     */
    Marker startMarker = null;
    private Marker endMarker = null;
    private Marker currentMarker = null;

    /**
     * Option objects reused for every marker placement; only the position changes between uses.
     * Any that is null is rebuilt on demand with its create method and stored back.
     */
    MarkerOptions startMarkerOptions = null;
    private MarkerOptions endMarkerOptions = null;
    private MarkerOptions currentMarkerOptions = null;

    /**
     * Whole-number zoom used by the zoom buttons and when recentring. onCreate loads it from
     * preferences with 15 as the default, and onDestroy takes it from the camera and saves it. A
     * value of 0 or less makes the zoom buttons read the camera zoom first.
     */
    private int mapZoomLevel = 0;

    /**
     * Incremented each time onClickButtonMyLocation finds a location.
     */
    int locationUpdateCount = 0;

    // Seconds without a fix before "waiting" is shown and updates restart; set on start.
    int signalTimeoutSeconds;
    int recordValueIndex;

    /**
     * False from onCreate, true once onDestroy starts.
     */
    boolean destroyed = false;

    /**
     * Polled by stopRecording and onDestroy, which sleep in 100 ms steps on the calling thread
     * until it turns false. startTimeThread starts no second timer while it is true.
     */
    boolean isRunningTimeThread = false;
    private boolean timerFlag = false;

    /**
     * False until drawTrackOnMap places the start marker and recentres for the current recording.
     * onCreate and stopRecording reset it, so the first draw after a start or a restart recentres
     * once.
     */
    private boolean hasTrackPoints = false;
    /**
     * Chosen in onCreate from the stored isdisplaymiles value: 1 means miles, and any other stored
     * value leaves miles off.
     */
    boolean displayMiles = false;

    ProgressDialog progressDialog = null;

    /**
     * Registered in onCreate for the service's location-change, GPS-disable and GPS-enable
     * broadcasts, and unregistered in onDestroy; it is given this activity when constructed.
     */
    private BroadcastReceiver stateReceiver = new LocationChangeReceiver(this);

    /**
     * Static, so it can be called without an activity instance. Only ACTION_DOWN has an effect:
     * one touch on the map turns camera following off until the my-location button is pressed. Up
     * and move events change nothing.
     */
    public static void disableFollowOnTouch(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                followCamera = false;
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
    }

    /**
     * requestedPermissions must hold at least one entry, since element 0 is passed to the
     * rationale check. stringId becomes the request code that onRequestPermissionsResult switches
     * on; onCreate passes 31. Each permission is logged before the request.
     */
    private void requestAppPermissions(final String[] requestedPermissions,
                                       final int stringId) {
        for (int i = 0; i < requestedPermissions.length; ++i) {
            Log.d("jo.MainActivity", "requestAppPermission() - begin(" + i
                    + ") " + requestedPermissions[i]);
        }

        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                requestedPermissions[0]);

        // Both branches request the permissions directly
        if (showRationale) {
            ActivityCompat.requestPermissions(this,
                    requestedPermissions,
                    stringId);
        } else {
            ActivityCompat.requestPermissions(this,
                    requestedPermissions,
                    stringId);
        }
    }

    /**
     * Green icon centred on the point with anchor 0.5, 0.5. If building fails, the stack trace is
     * printed and the options built so far are returned, or null when the constructor itself
     * failed; callers check for null and rebuild later.
     */
    public static MarkerOptions createStartMarkerOptions() {
        MarkerOptions mo = null;

        try {
            mo = new MarkerOptions();
            mo.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_action_c_green2));
            mo.anchor(0.5f, 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mo;
    }

    /**
     * Same layout as the start options but with the red icon; drawTrackOnMap moves this one to the
     * end of the track once it has two or more points.
     */
    public static MarkerOptions createEndMarkerOptions() {
        MarkerOptions mo = null;

        try {
            mo = new MarkerOptions();
            mo.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_action_c_red1));
            mo.anchor(0.5f, 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mo;
    }

    /**
     * Anchor 0.5, 0.9 puts a point near the bottom of the icon on the position, not its centre.
     * These options mark the idle position in onClickButtonMyLocation, onLocationChanged and
     * moveMapToLastLocation.
     */
    public static MarkerOptions createCurrentMarkerOptions() {
        MarkerOptions mo = null;

        try {
            mo = new MarkerOptions();
            mo.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_action_circle_red_s1));
            mo.anchor(0.5f, 0.9f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mo;

    }

    /**
     * Ends a recording in a fixed order. It copies the service's track into currentTrack, marks
     * the service stopped, resets the recording views and saves state and position. It then waits
     * for the timer thread, clears the service's points and stops the service. Finally it offers
     * saving, restores idle location updates and clears the map. v is not read; isDetach is only
     * passed on to the save dialog.
     */
    public void stopRecording(View v, boolean isDetach) {
        Log.d("jo.MainActivity", "onClickButtonStop()");

        GpsTrackData gpsTrackData = JoGpsTrackerService.getTrackData();
        // When the service returns no data, currentTrack keeps whatever it held before, which may
        // be a track restored in onResume.
        if (gpsTrackData != null) {
            currentTrack = new GpsTrackData(gpsTrackData);
        } else {
            Log.e("jo.MainActivity", "onClickButtonStop() - null data");
        }

        Log.d("jo.MainActivity", "onClickButtonStop() - IsRunningTimeThread: "
                + isRunningTimeThread);

        // Stop the service
        {
            // Setting the static flag first makes drawTrackOnMap skip drawing and lets
            // idle-position markers be added again, even before the service itself stops.
            JoGpsTrackerService.stopped = true;

            // Set Activity state
            try {
                SharedPreferences sb = getSharedPreferences(
                        "jo.jogpstracking.track", MODE_PRIVATE);
                SharedPreferences.Editor editor = sb.edit();
                // A value of true makes the next onResume keep stopped true; onResume reads this
                // key only while stopped is already true.
                editor.putBoolean("jo.jogpstracking.track_button_state", true);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clear textViews
            {
                // Blank spaces, matching what onResume writes before it chooses a status.
                statusTextView.setText("   ");
                prepareTrackingViews();

                mapOntopView.setVisibility(View.GONE);

            }

            // Start look of the button. While recording, onResume uses fab_selector_sq_2 and the
            // stop text and hides the action bar, which is shown again here.
            startStopButton
                    .setBackgroundResource(R.drawable.fab_selector_sq_1);

            startStopButton.setText(getString(R.string.start));

            actionBar.show();

            this.topTextLayout.setVisibility(View.GONE);

            hasTrackPoints = false;
            // The address stays visible when a KML path is set.
            if (currentKmlPath == null) {
                addressView.setVisibility(View.GONE);
            }

            // Saved only when the my-location button has produced coordinates, so values saved
            // earlier are not touched when none were found this time.
            if (lastLatText != null && lastLngText != null) {
                try {
                    SharedPreferences sb = getSharedPreferences(
                            "jo.jogpstracking.track", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sb.edit();
                    editor.putString("jo.jogpstracking.track_last_lat", lastLatText);
                    editor.putString("jo.jogpstracking.track_last_lng", lastLngText);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            try {
                if (gpsTrackData == null) {
                    Log.e("jo.MainActivity",
                            "onClickButtonStop() - gpsTrackData is null");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new File("/sdcard/JGpsTracker/1sdh401log1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Wait until the time thread has finished
            while (isRunningTimeThread) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            // Runs only after the timer thread has reported it is finished and after currentTrack
            // was copied above.
            JoGpsTrackerService.clearGpsPointList();

            // setPackage makes this service intent explicit, which stopService requires on newer
            // Android releases.
            Intent intent = new Intent(
                    "com.ex.jo.jogpstracking.track.service.JoGpsTrackerService");

            intent.setPackage("com.ex.jo.jogpstracking.track");
            stopService(intent);

            try {
                SharedPreferences settings = getSharedPreferences(
                        "jo.jogpstracking.track", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("jo.jogpstracking.track_service_running_state", false);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shown before requestGpsUpdates and clearMapOverlays run. The dialog only appears when
        // currentTrack has points, so a recording with no fixes ends with no prompt.
        showSaveTrackDialog(isDetach);

        // onClickButtonStart removed this listener when recording began, so idle fixes resume
        // here.
        requestGpsUpdates();

        updateUi();

        // Removes the polyline and all three markers, including the idle marker; the next idle fix
        // or a my-location press adds that marker back.
        clearMapOverlays();

        Log.e("jo.MainActivity", "onClickButtonStop() - end");
    }

    /**
     * Placeholder values for speed, elapsed time and distance until the next recording fills them.
     */
    void prepareTrackingViews() {
        speedView.setText(" - ");
        elapsedTimeView.setText("00:00:00");
        distanceView.setText(" - ");
    }

    /**
     * Does nothing for a null history or one with no tracks. Otherwise MapEditActivity receives,
     * as extras, the year and month of the history's date id, its sequence number and its
     * timestamp, which identify the track.
     */
    public void openMapEdit(GpsTracks currentHistory) {
        if (currentHistory != null && currentHistory.getTrackCount() > 0) {
            Intent intent = new Intent(this, MapEditActivity.class);
            intent.putExtra("jo.jogpstracking.track_select_track_year",
                    currentHistory.getDateId().year);
            intent.putExtra("jo.jogpstracking.track_select_track_month",
                    currentHistory.getDateId().month);
            intent.putExtra("jo.jogpstracking.track_select_track_dept_code",
                    currentHistory.getSequenceNumber());
            intent.putExtra("jo.jogpstracking.track_select_tracks_id",
                    currentHistory.getTimestamp());
            startActivity(intent);
        }

    }

    /**
     * All map setup shares one try block, so if setMyLocationEnabled throws, for example without
     * location permission, the click listeners, the track drawing and the UI settings are all
     * skipped. Map clicks go to MapClickResetListener and the my-location button to
     * MainMyLocationButtonListener.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Log.e("jo.MainActivity", "onMapReady()");

        try {
            this.googleMap = map;
            googleMap.setMyLocationEnabled(true);

            googleMap.setOnMapClickListener(new MapClickResetListener(this));

            googleMap.setOnMyLocationButtonClickListener(new MainMyLocationButtonListener(this));

            drawTrackOnMap();

            uiSettings = googleMap.getUiSettings();
            // The map's own my-location button is turned on and its built-in zoom controls are
            // turned off.
            if (uiSettings != null) {
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setZoomControlsEnabled(false);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            // With neither fine nor coarse location granted, the camera stays where it is and no
            // idle marker is placed.
            if (ActivityCompat
                    .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat
                    .checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Move camera
        moveMapToLastLocation();
    }

    /**
     * The end time is stamped on currentTrack as soon as the dialog is built, even if the dialog
     * is then not shown. OK goes to SaveClickListener and cancelling goes to
     * SaveTrackCancelListener; both receive the name field and isDetach. Any exception is printed
     * and no dialog appears.
     */
    public void showSaveTrackDialog(final boolean isDetach) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.track_name));

            final EditText input = new EditText(this);
            // Shifts the name field 20 pixels to the right inside the dialog.
            input.setX(20);

            if (currentTrack != null) {
                input.setText(currentTrack.getName());
                currentTrack.setEndTime(System.currentTimeMillis());
            }

            alert.setView(input);

            alert.setOnCancelListener(new SaveTrackCancelListener(this, input,
                    isDetach));

            alert.setPositiveButton(android.R.string.ok,
                    new SaveClickListener(this, input, isDetach));
            AlertDialog d = alert.create();

            // Only offer saving when there are recorded points
            if (currentTrack != null && currentTrack.getPointCount() > 0) {
                d.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after onCreate has found adView, because it reads that field. Network country codes
     * are upper-cased and compared with KR, KO and RU. For those codes, ads are hidden and the
     * bottom filler box is shown instead, unless testMode is 1. Other countries leave the ads as
     * onCreate set them. Example: iso "kr" becomes "KR" and, outside test mode, hides the ad.
     */
    public void initCountryMode() {
        try {
            // Test mode is enabled by a marker directory
            testMode = 0;
            File testModeDir = new File("/sdcard/1sdh401usa");
            if (testModeDir.exists() && testModeDir.isDirectory()) {
                testMode = 1;
                Toast.makeText(this, "mTestModeInApp2USA = " + testMode,
                        Toast.LENGTH_SHORT).show();
                Log.e("jo.MainActivity", "Hello IAB : mTestModeInApp2USA = "
                        + testMode);
            }

            Log.e("jo.MainActivity", "init() - iso: " + networkCountryIso);
            // A null iso leaves ad visibility unchanged.
            if (networkCountryIso != null) {
                if (networkCountryIso.toUpperCase().compareTo("KR") == 0
                        || networkCountryIso.toUpperCase().compareTo("KO") == 0
                        || networkCountryIso.toUpperCase().compareTo("RU") == 0) {

                    // Hide ads in these countries unless in test mode
                    if (testMode == 1) {
                        Log.e("jo.MainActivity", "Welcome to USA TEST.");
                        this.adView.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("jo.MainActivity", "Welcome@!");
                        this.adView.setVisibility(View.GONE);

                        bottomEmptyBox = (LinearLayout) this
                                .findViewById(R.id.main_bottom_empty_box);
                        bottomEmptyBox.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a MapSetupTask on the UI thread, so this method can be called from any thread; onCreate
     * calls it when the permissions are already held.
     */
    public void refreshLocationUi() {
        this.runOnUiThread(new MapSetupTask(this));
    }

    /**
     * Returns early on API level M and later when neither location permission is held. Existing
     * registrations for this listener are dropped first. Then GPS is asked for fixes at most every
     * 5000 ms with a 0.1 m minimum move, and the network provider every 10000 ms with 1 m. All
     * fixes arrive in onLocationChanged, which uses only idle fixes better than 40 m.
     */
    public void requestGpsUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager == null) {
            locationManager = (LocationManager) this
                    .getSystemService(LOCATION_SERVICE);
        }

        try {
            locationManager.removeUpdates(this);
            Log.e("jo.MainActivity", "requestGPS() - removeUpdates");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If either request throws, the catch skips the lines that make the location and zoom
            // buttons visible.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    5000, 0.1f, this);

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 1f,
                    this);

            // Make sure to show some UI Components
            this.myLocationButton.setVisibility(View.VISIBLE);
            this.zoomMinusButton.setVisibility(View.VISIBLE);
            this.zoomPlusButton.setVisibility(View.VISIBLE);

        } catch (Exception e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Runs a MenuVisibilityTask on the UI thread; it is called after start, stop, menu creation
     * and each resume.
     */
    public void updateUi() {
        runOnUiThread(new MenuVisibilityTask(this));
    }

    /**
     * v is not read, so the options menu calls this with null to open the same DataListActivity.
     */
    public void onClickArchive(View v) {

        Intent intent = new Intent(this, DataListActivity.class);
        startActivity(intent);


    }

    /**
     * A mapZoomLevel of 0 or less means no level is stored yet, so the camera zoom is taken and
     * truncated to an int. Example: a camera at 14.7 gives 14, and one press animates to 13.
     */
    public void onClickButtonMapZoomMinus(View v) {

        if (mapZoomLevel <= 0) {
            mapZoomLevel = (int) googleMap.getCameraPosition()
                    .zoom;
        }

        try {

            mapZoomLevel--;
            // The level never drops below googleMap.getMinZoomLevel().
            if (mapZoomLevel <= (int) googleMap.getMinZoomLevel()) {
                // Example: with a minimum of 2 and a level of 2, the decrement gives 1 and this
                // line sets it back to 2, so the press re-animates to the same zoom.
                mapZoomLevel = (int) googleMap.getMinZoomLevel();
            }

            googleMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoomLevel));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Mirrors the minus button: an unset level is read from the camera and truncated, then raised
     * by one. Example: a camera at 18.2 gives 18, and the press animates to 19.
     */
    public void onClickButtonMapZoomPlus(View v) {
        if (mapZoomLevel <= 0) {
            mapZoomLevel = (int) googleMap.getCameraPosition()
                    .zoom;
        }

        try {

            mapZoomLevel++;
            // The level never rises above googleMap.getMaxZoomLevel().
            if (mapZoomLevel >= (int) googleMap.getMaxZoomLevel()) {
                // Example: with a maximum of 21 and a level of 21, the increment gives 22, which
                // is pulled back to 21.
                mapZoomLevel = (int) googleMap.getMaxZoomLevel();
            }

            googleMap.animateCamera(CameraUpdateFactory.zoomTo(mapZoomLevel));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Offers a GPS settings dialog when GPS is off, then centres on the best known position. While
     * the service runs, that is the service's last location; otherwise it is the last GPS fix, or
     * failing that the last network fix. The position is kept as text in lastLatText and
     * lastLngText for saving. followCamera is turned back on at the end even when no position was
     * found.
     */
    public void onClickButtonMyLocation(View v) {
        Log.d("jo.MainActivity", "onClickButtonMyLocation()");

        // Check if there is a GPS receiver
        try {
            boolean gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gps_enabled) {
                gpsWarningView.setVisibility(View.GONE);
            }

            if (!gps_enabled) {

                // Back and outside touches cannot close this dialog; it closes only through OK,
                // handled by MyLocationSettingsClickListener, or Cancel, handled by
                // NoOpGpsDialogClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.request_gps_title));
                builder.setMessage(getString(R.string.request_gps_message));

                builder.setPositiveButton(getString(android.R.string.ok),
                        new MyLocationSettingsClickListener(this));

                builder.setNegativeButton(getString(android.R.string.cancel),
                        new NoOpGpsDialogClickListener(this));

                Dialog d = builder.create();
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
                d.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        Location location = null;

        if (JoGpsTrackerService.isRunning) {
            location = JoGpsTrackerService.getLastLocation(this);

        } else {
            // On API level M and later without any location permission, the method returns here,
            // before followCamera is set back to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            try {
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // The GPS fix is preferred; the network provider's last fix is used only when GPS
                // has none.
                if (location == null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (location != null) {
            // Counts the location found. animateCamera below recentres without changing the zoom.
            locationUpdateCount++;

            // Getting latitude of the current location
            double latitude = location.getLatitude();

            // Getting longitude of the current location
            double longitude = location.getLongitude();

            // Creating a LatLng object for the current location
            LatLng latLng = new LatLng(latitude, longitude);

            // Showing the current location in Google Map
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

            if (currentMarker != null) {
                currentMarker.remove();
            }

            // The idle marker is placed only while not recording; during a recording the start and
            // end markers show the track. The old marker was removed above in either case.
            if (JoGpsTrackerService.stopped) {
                MarkerOptions cmo = currentMarkerOptions;
                if (cmo == null) {
                    cmo = createCurrentMarkerOptions();
                    currentMarkerOptions = cmo;
                }

                cmo.position(latLng);
                currentMarker = this.googleMap.addMarker(cmo);
            }

            // Concatenating with an empty string gives the Double.toString text, such as "37.5",
            // which moveMapToLastLocation later reads back with Double.parseDouble.
            lastLatText = "" + latitude;
            lastLngText = "" + longitude;

        }

        followCamera = true;
    }

    /**
     * The permission test groups as (no fine and no coarse) or no storage write. So starting needs
     * at least one location permission plus storage write, and a refusal only logs; no request is
     * made here. When called on the UI thread, runOnUiThread runs the GPS dialog task and
     * StartTrackingTask at once, in that order, before the idle updates are removed.
     */
    public void onClickButtonStart(View v) {

        // Request user permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED

                && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("jo.MainActivity", "onClickButtonStart() - PERMISSION NOT GRANTED");
            return;
        } else {
            // Check if there is a GPS receiver
            boolean gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            Log.e("jo.MainActivity", "onClickButtonStart() - check: " + gps_enabled);

            if (gps_enabled) {
                gpsWarningView.setVisibility(View.GONE);
            }

            // GPS being off does not stop the start: the dialog task runs and tracking starts
            // anyway.
            if (!gps_enabled) {
                this.runOnUiThread(new GpsRequestDialogTask(this));
            }

            // Update the UI
            this.runOnUiThread(new StartTrackingTask(this));

            // When we are recording, we must stop GPS for other use.

            // remove updates for other purposes
            if (locationManager != null) {
                // stopRecording and onResume register it again through requestGpsUpdates. A null
                // locationManager, as onDestroy leaves it, skips the removal.
                locationManager.removeUpdates(this);
                Log.e("jo.MainActivity", "onClickButtonStart() - removeUpdates");
            }

            updateUi();

            Log.e("jo.MainActivity", "onClickButtonStart() - end");

        }

    }

    /**
     * When button is clicked, we must stop recording
     *
     * @param v
     */
    public void onClickButtonStop(View v) {
        // Button stops pass isDetach as true. onResume also ends a recording through here, with a
        // null view, when the service is gone but stopped is false.
        stopRecording(v, true);

    }

    /**
     * Views are looked up first, and adView is found just before initCountryMode reads it.
     * Analytics, ads, the broadcast receiver, line colours, maps initialisation and marker options
     * follow. Then permissions are either requested or refreshLocationUi runs. Finally the zoom
     * and miles settings are loaded from preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.i("jo.MainActivity", "onCreate() - begin");
        currentActivity = this;

        destroyed = false;

        toolbar = (Toolbar) this.findViewById(R.id.appBar2);
        this.setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayShowHomeEnabled(true);

        locationManager = (LocationManager) this
                .getSystemService(LOCATION_SERVICE);

        statusTextView = (TextView) this.findViewById(R.id.main_top_textview_1);

        Log.i("jo.MainActivity", "onCreate() - TS Color: "
                + statusTextView.getCurrentTextColor());

        // Total time textView
        elapsedTimeView = (TextView) this.findViewById(R.id.main_top_textview_2);

        distanceView = (TextView) this.findViewById(R.id.main_top_textview_3);
        speedView = (TextView) this.findViewById(R.id.main_top_textview_4);

        addressView = (TextView) this.findViewById(R.id.main_textview_1);
        addressView.setOnClickListener(new CopyAddressClickListener(this));

        gpsWarningView = (TextView) this.findViewById(R.id.main_textview_2);

        mapOntopView = (TextView) this.findViewById(R.id.main_textview_map_ontop);

        startStopButton = (Button) this.findViewById(R.id.fab_button_ok);
        // StartStopClickListener handles presses; stopRecording and onResume switch the button's
        // label and background between start and stop.
        startStopButton.setOnClickListener(new StartStopClickListener(this));

        // Declare Custom button
        myLocationButton = (ImageButton) this
                .findViewById(R.id.main_ibtn_mylocation);
        zoomPlusButton = (ImageButton) this
                .findViewById(R.id.main_ibtn_zoom_plus);
        zoomMinusButton = (ImageButton) this
                .findViewById(R.id.main_ibtn_zoom_minus);

        topTextLayout = (LinearLayout) this
                .findViewById(R.id.main_layout_top_text);
        topTextLayout.setVisibility(View.GONE);

        try {
            // If the telephony service is missing or throws, the exception is caught and
            // networkCountryIso keeps its initial value.
            TelephonyManager manager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            networkCountryIso = manager.getNetworkCountryIso();
            Log.d("jo.MainActivity", "onCreate() - iso: " + networkCountryIso);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            // If the application is not an AnalyticsApplication, the cast throws here and tracker
            // stays null. The event send below then fails too and is caught, so analytics are
            // skipped without stopping onCreate.
            tracker = application.getTracker();

            String screenName = getString(R.string.screen_name);
            Log.e("jo.MainActivity",
                    "onCreate() - Setting screen name: " + screenName);
            tracker.setScreenName(screenName);

            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sends an event whose action carries the network country code, for example ISO-us.
            tracker.send(new HitBuilders.EventBuilder()

                            .setCategory("onCreate")

                            .setAction("ISO-" + networkCountryIso).build()

            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Look up the AdView as a resource and load a request.
        this.adView = (AdView) this.findViewById(R.id.main_adView);
        try {
            {
                // Ads load and show for every country here; initCountryMode, called next, may hide
                // them again.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adjust ad visibility by country
        this.initCountryMode();

        // Register for broadcasts on location state
        IntentFilter intentFilter = new IntentFilter();
        // Actions broadcast by the service; stateReceiver handles them from here until onDestroy
        // unregisters it.
        intentFilter.addAction("com.ex.jo.jogpstracking.track.service.location.change");
        intentFilter.addAction("com.ex.jo.jogpstracking.track.service.gps.status.disable");
        intentFilter.addAction("com.ex.jo.jogpstracking.track.service.gps.status.enable");
        this.registerReceiver(this.stateReceiver, intentFilter);

        this.hasTrackPoints = false;

        try {
            // If reading either resource colour fails, the Color.RED and Color.BLUE defaults stay.
            lineRedColor = getResources().getColor(R.color.line_red2);
            lineBlueColor = getResources().getColor(R.color.line_blue2);

        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            // The maps library must be initialised before BitmapDescriptorFactory is used, which
            // is why the marker options are built only after this call.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            startMarkerOptions = createStartMarkerOptions();
            endMarkerOptions = createEndMarkerOptions();
            currentMarkerOptions = createCurrentMarkerOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If permissions are not given,
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("jo.MainActivity", "onCreate() - PERMISSION NOT GRANTED");
            // The grouping is the same as in onClickButtonStart, so a missing storage permission
            // alone is enough to ask. The request lists fine location, storage write, internet and
            // network state, with code 31. When the needed permissions are held, refreshLocationUi
            // runs instead.
            requestAppPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE},
                    31);
        } else {
            refreshLocationUi();
        }

        try {
            SharedPreferences sb = getSharedPreferences("jo.jogpstracking.track",
                    MODE_PRIVATE);
            // Last zoom saved by onDestroy, or 15 on first start.
            mapZoomLevel = sb.getInt(
                    "jo.jogpstracking.track_last_map_zoom", 15);

            // -1 means nothing is stored yet; 1 turns miles on, and any other value leaves them
            // off.
            int fDM = sb.getInt("isdisplaymiles", -1);
            Log.d("jo.MainActivity", "onCreate() - fDM: " + fDM);
            displayMiles = fDM == 1;

            // Decide the distance unit from the country on first start
            if (fDM == -1) {
                try {
                    // Example: on first start (fDM is -1), with a country for which
                    // TrackUtil.useMileCountry returns true, displayMiles becomes true and 1 is
                    // stored. Later starts read 1 and skip this block.
                    if (TrackUtil.useMileCountry(networkCountryIso)) {
                        displayMiles = true;
                    } else {
                        displayMiles = false;
                    }

                    SharedPreferences.Editor editor = sb
                            .edit();
                    if (displayMiles) {
                        fDM = 1;
                    } else {
                        fDM = 0;
                    }
                    editor.putInt(
                            "isdisplaymiles", fDM);
                    Log.e("jo.MainActivity", "onCreate() - set fDM: " + fDM);
                    editor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("jo.MainActivity", "onCreate() - end");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        // The menu is kept before updateUi runs; returning true shows it.
        this.optionsMenu = menu;

        updateUi();

        return true;
    }

    /**
     * Marks the activity destroyed, then works in order. It saves the last coordinates and zoom to
     * preferences, unregisters the receiver, waits for the timer thread and finally removes
     * location updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("jo.MainActivity", "onDestroy()");

        destroyed = true;

        try {
            SharedPreferences sb = getSharedPreferences(
                    "jo.jogpstracking.track", MODE_PRIVATE);
            SharedPreferences.Editor editor = sb.edit();

            // Coordinates and zoom share one editor: the first commit writes the coordinates, the
            // second the zoom.
            if (lastLatText != null && lastLngText != null) {
                try {
                    editor.putString("jo.jogpstracking.track_last_lat",
                            lastLatText);
                    editor.putString("jo.jogpstracking.track_last_lng",
                            lastLngText);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                if (googleMap != null) {
                    // The zoom is truncated, so a camera at 15.8 is saved as 15. Without a map,
                    // the value loaded in onCreate or changed by the zoom buttons is saved
                    // instead.
                    mapZoomLevel = (int) googleMap.getCameraPosition()
                            .zoom;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            editor.putInt("jo.jogpstracking.track_last_map_zoom",
                    mapZoomLevel);
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unregistered broadcast listeners
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            this.unregisterReceiver(this.stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Holds onDestroy in 100 ms sleeps until the timer thread reports it is no longer running.
        while (isRunningTimeThread) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        try {
            // Removal runs below API level M or when either location permission is held.
            // locationManager is then set to null, and onResume and requestGpsUpdates look it up
            // again when needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
                locationManager = null;
                Log.e("jo.MainActivity", "onDestroy() - removeUpdates");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only idle fixes, while the service is both stopped and not running. A fix is used
     * when its accuracy, truncated to an int, is under 40 metres: 39.9 becomes 39 and passes,
     * while 40.0 is dropped. A used fix updates lastLatitude and lastLongitude, moves the camera
     * if followCamera is set and replaces the idle marker.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {

            if (location != null) {
                Log.d("jo.MainActivity", "onLocationChanged - " + location.getProvider() + ", " + location.getAccuracy() + ", " + location.getSpeed());
            }

            // Only handled here while the tracking service is not running
            if (JoGpsTrackerService.stopped && !JoGpsTrackerService.isRunning) {
                MarkerOptions cmo;

                // Needs googleMap from onMapReady; if an accepted fix arrives before that, the map
                // call throws and the catch below drops the fix.
                if (location != null && (int) location.getAccuracy() < 40) {
                    lastLatitude = location.getLatitude();
                    lastLongitude = location.getLongitude();

                    LatLng latlng = new LatLng(lastLatitude, lastLongitude);

                    if (followCamera) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                    }

                    if (currentMarker != null) {
                        currentMarker.remove();
                    }

                    cmo = currentMarkerOptions;
                    if (cmo == null) {
                        cmo = createCurrentMarkerOptions();
                        currentMarkerOptions = cmo;
                    }

                    cmo.position(latlng);
                    currentMarker = googleMap.addMarker(cmo);
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, so the VIEW or SEND import in onResume,
        // which runs after this callback, sees it.
        super.onNewIntent(intent);

        setIntent(intent);
    }

    /**
     * Each handled item returns true to consume the selection; ids not listed return false so the
     * framework can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_archive:
                onClickArchive(null);
                return true;

            case R.id.action_settings:

                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);

                return true;

            case R.id.action_share:

                return true;

            case R.id.action_rate:

                // The market URI asks the store app for the page of the package id held in
                // R.string.app_playstore_id.
                Uri uri = Uri.parse("market://details?id="
                        + getString(R.string.app_playstore_id));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                return true;

            case R.id.action_share_app:

                final String appName = getString(R.string.app_name);
                // The shared text and subject use the app name, plus a Google Play link built from
                // the same package id.
                final String sharedText = "I really enjoy using "
                        + appName
                        + ", install it from Google Play "
                        + "https://play.google.com/store/apps/details?id="
                        + getString(R.string.app_playstore_id);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        sharedText);
                sharingIntent
                        .putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
                startActivity(sharingIntent);

                return true;

            case R.id.action_more_apps:

                Uri uri2 = Uri
                        .parse("https://play.google.com/store/apps/developer?id=Example+Studio");
                Intent it = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(it);

                return true;

            default:
                return false;
        }
    }

    /**
     * Idle updates are removed while the activity is not in front; onResume registers them again
     * through requestGpsUpdates when not recording.
     */
    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;

        Log.d("jo.MainActivity", "onPause()");

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
                Log.e("jo.MainActivity", "onPause() - removeUpdates");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Only code 31, from onCreate, is handled, and only grantResults[0] is checked; for that
     * request it is ACCESS_FINE_LOCATION. On a grant, MainActivityCallTask runs on a new
     * background thread; a denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("jo.MainActivity", "onRequestPermissionsResult()");

        switch (requestCode) {

            case 31:
                if ((grantResults.length >= 1)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    Log.e("jo.MainActivity",
                            "onRequestPermissionsResult() - ACCESS_LOCATION Permission has been granted");

                    Thread thread = new Thread(new MainActivityCallTask(this));
                    thread.start();

                } else {
                    // Permission request was denied.
                    Log.e("jo.MainActivity",
                            "onRequestPermissionsResult() - ACCESS_LOCATION Permission request was denied");
                }
        }

    }

    /**
     * Works in stages. It reconciles stopped with the saved button state, rebuilds an interrupted
     * track from rec.gps and sets up the recording or idle UI. On API level M and later without
     * location permission it returns next. Otherwise, while recording, it starts the timer and
     * location threads, and then it imports a KML file from a VIEW or SEND intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        Log.d("jo.MainActivity", "onResume()");

        // Activity is showing, read service running state
        boolean buttonStateStop = false;
        try {
            SharedPreferences shared = getSharedPreferences(
                    "jo.jogpstracking.track", MODE_PRIVATE);

            // The saved state is read only when stopped is true; a saved false then sets stopped
            // to false, which with no running service leads to the track restore below.
            if (JoGpsTrackerService.stopped) {
                buttonStateStop = shared.getBoolean(
                        "jo.jogpstracking.track_button_state", true);

                Log.d("jo.MainActivity", "onResume() - Stop State: "
                        + buttonStateStop + ", " + JoGpsTrackerService.stopped);

                // The saved button state can only turn stopped from true to false here. A false
                // stopped is never read back from preferences.
                if (buttonStateStop != JoGpsTrackerService.stopped) {
                    JoGpsTrackerService.stopped = buttonStateStop;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stopped false with no running service means a recording was cut off. Its points are read
        // from rec.gps into a new track so that the idle branch below, through onClickButtonStop,
        // can offer it for saving.
        if (!JoGpsTrackerService.stopped && !JoGpsTrackerService.isRunning) {
            // Restore the track data saved by the service
            Log.e("jo.MainActivity",
                    "onResume() - error state: " + JoGpsTrackerService.stopped
                            + ", " + JoGpsTrackerService.isRunning);
            try {
                GpsTrackData trackData = new GpsTrackData(
                        TrackUtil.currentTimeLabel(null));

                // getDir returns the app-private directory for the name kml, creating it if
                // needed; the record file rec.gps is looked for there.
                File internalDir = this.getDir("kml", Context.MODE_PRIVATE);
                File recFile = new File(internalDir, "rec.gps");
                if (recFile.exists()) {
                    Log.d("jo.MainActivity", "onResume()r1");

                    RandomAccessFile randomAccessFile = new RandomAccessFile(
                            recFile, "rw");
                    String lineStr;
                    randomAccessFile.seek(0);

                    // Optional debug copy of the record file
                    RandomAccessFile debugCopy = null;

                    File debugFile = new File(
                            "/sdcard/JGpsTracker/1sdh401debug1");
                    // A debug copy is made only when a directory exists at that path.
                    // recTemp2.gps.txt in its parent folder is then deleted, recreated and given
                    // each record with writeUTF.
                    if (debugFile.exists() && debugFile.isDirectory()) {

                        final String txtName = "recTemp2.gps" + ".txt";
                        debugFile = new File("/sdcard/JGpsTracker/",
                                txtName);
                        if (debugFile.exists()) {
                            debugFile.delete();
                        }

                        debugFile.createNewFile();
                        debugCopy = new RandomAccessFile(debugFile,
                                "rw");

                        Log.d("jo.MainActivity",
                                "onResume() - " + debugFile.getName());
                    }

                    try {
                        // Each record is one writeUTF string split on "/". Field 0 is ignored,
                        // then come time, latitude, longitude, speed, accuracy and altitude. For
                        // example "p/1000/37.5/127.0/1.2/5.0/30.0" gives time 1000, 37.5/127.0,
                        // speed 1.2, accuracy 5.0 and altitude 30.0. The loop ends on EOFException
                        // at the end of the file.
                        while (true) {
                            lineStr = randomAccessFile.readUTF();

                            if (lineStr == null) {
                                break;
                            }

                            if (debugCopy != null) {
                                debugCopy.writeUTF(lineStr);
                            }
                            String[] params = lineStr
                                    .split("/");

                            // A record with fewer than seven fields, or a field that does not
                            // parse, throws. The general catch below then ends reading and keeps
                            // the points already added.
                            long pt = Long.parseLong(params[1]);

                            double latitude = Double.parseDouble(params[2]);

                            double longitude = Double
                                    .parseDouble(params[3]);

                            float speed = Float.parseFloat(params[4]);
                            float accuracy = Float.parseFloat(params[5]);
                            double altitude = Double.parseDouble(params[6]);

                            GpsPointData gpsPointData = new GpsPointData(
                                    latitude, longitude);

                            // The first record may carry the address
                            if (trackData.getPointCount() == 0) {
                                // Example: "p/1000/37.5/127.0/1.2/5.0/30.0/Station Road" has eight
                                // fields, so "Station Road" becomes the start label, but only on
                                // the track's first record.
                                if (params != null && params.length > 7) {
                                    String addressStr = params[7];
                                    // Skipped when the address field is empty or is the literal
                                    // text null.
                                    if ((addressStr != null)
                                            && (addressStr.compareTo("") != 0 && addressStr
                                            .compareTo("null") != 0)) {
                                        trackData.setStartLabel(addressStr);
                                    }

                                    Log.d("jo.MainActivity",
                                            "onResume() - randomAccessFile addrStr: "
                                                    + addressStr);
                                }

                            }

                            gpsPointData.setTime(pt);
                            gpsPointData.setAccuracy(accuracy);
                            gpsPointData.setSpeed(speed);

                            gpsPointData.setAltitude(altitude);

                            trackData.addPoint(gpsPointData);
                        }
                    } catch (EOFException e1) {
                        // expected.
                        Log.d("jo.MainActivity",
                                "onResume() - randomAccessFile EOF");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    Log.d("jo.MainActivity",
                            "onResume()r1 - " + trackData.getPointCount());

                    if (debugCopy != null) {
                        // Reached after reading ends by EOF or by a caught error, so both files
                        // are closed in either case.
                        debugCopy.close();
                    }

                    randomAccessFile.close();

                    // The restored track replaces currentTrack only when at least one point was
                    // read; the file is then dropped so that the next recording starts empty.
                    if (trackData != null && trackData.getPointCount() > 0) {
                        currentTrack = trackData;
                        recFile.delete();
                    }
                } else {
                    Log.d("jo.MainActivity", "onResume()r2");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        if (locationManager == null) {
            locationManager = (LocationManager) this
                    .getSystemService(LOCATION_SERVICE);

        }

        // Both provider states are read; only gpsEnabled affects the UI, and networkEnabled goes
        // to the log.
        boolean gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsEnabled) {
            gpsWarningView.setVisibility(View.GONE);
        }

        statusTextView.setText("   ");
        mapOntopView.setVisibility(View.GONE);

        // Recording UI: the stop look for the button, a hidden action bar and visible top text.
        // The status line then shows waiting or recording according to the service's waitingForFix
        // flag.
        if (JoGpsTrackerService.isRunning) {
            startStopButton.setBackgroundResource(R.drawable.fab_selector_sq_2);
            startStopButton.setText(getString(R.string.stop));

            actionBar.hide();

            this.topTextLayout.setVisibility(View.VISIBLE);

            if (JoGpsTrackerService.waitingForFix) {

                // The colour flips only between exact Color.RED and Color.BLUE values: waiting
                // shows blue and recording shows red, and any other colour is left alone.
                if (statusTextView.getCurrentTextColor() == Color.RED) {
                    statusTextView.setTextColor(Color.BLUE);
                }

                statusTextView.setText(getString(R.string.waiting));

            } else {
                if (statusTextView.getCurrentTextColor() == Color.BLUE) {
                    statusTextView.setTextColor(Color.RED);
                }

                statusTextView.setText(getString(R.string.recording));
            }

            if (JoGpsTrackerService.locationProcessing) {
                mapOntopView.setVisibility(View.VISIBLE);
            } else {
                mapOntopView.setVisibility(View.GONE);
            }

            Log.e("jo.MainActivity",
                    "onResume() - check: " + gpsEnabled + ", " + networkEnabled);

            // GPS off while recording brings up a dialog that back and outside touches cannot
            // dismiss. OK goes to LocationSettingsClickListener and Cancel goes to
            // StopDialogClickListener.
            if (!gpsEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setTitle(getString(R.string.request_gps_title));
                builder.setMessage(getString(R.string.request_gps_message));

                builder.setPositiveButton(getString(android.R.string.ok),
                        new LocationSettingsClickListener(this));

                builder.setNegativeButton(
                        getString(android.R.string.cancel),
                        new StopDialogClickListener(this));

                Dialog d = builder.create();
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
                d.show();
            }
        } else {
            // Not running but not stopped means the recording was interrupted. It is ended here,
            // which also shows the save dialog for the restored track; idle updates then resume.
            if (!JoGpsTrackerService.stopped) {
                onClickButtonStop(null);
            }

            requestGpsUpdates();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The billing permission check is only logged.
            Log.e("jo.MainActivity", "billing g res: " + this.checkSelfPermission("com.android.vending.BILLING"));
            if (this.checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && this.checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Returning here also skips the timer, the location thread, updateUi and the
                // intent import below.
                return;
            }
        }

        if (JoGpsTrackerService.isRunning) {
            // startTimeThread skips when a timer already runs, while LocationUpdateTask gets a new
            // thread on each resume during recording.
            startTimeThread();

            Thread t = new Thread(new LocationUpdateTask(this));
            t.start();
        }

        updateUi();

        // Import a KML file passed by a VIEW or SEND intent
        Intent intent = getIntent();
        if (intent == null) {
            Log.d("jo.MainActivity", "onResume() - null intent");
        }

        if (intent != null) {
            String action = null;
            try {
                action = intent.getAction();
                Log.i("jo.MainActivity", "onResume() - action: " + action + ", type: "
                        + intent.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Three lookups are tried in order until one finds an existing file: the data URI's
            // path, then the clip data items, then the content resolver's DATA column. A found
            // file opens in MapEditActivity only while no recording runs; otherwise it is logged
            // and dropped.
            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
                boolean imported = false;
                try {
                    Uri uri = intent.getData();
                    File kmlFile = null;
                    if (uri == null) {
                        Log.d("jo.MainActivity", "onResume() - (intent) null uri");
                    }

                    if (uri != null) {
                        Log.d("jo.MainActivity", "onResume() - (intent) uri: " + uri.toString());
                        // Clearing the intent keeps a later onResume from importing the same file
                        // again.
                        setIntent(null);

                        String kmlPath = uri.getPath();

                        // Fall back to the path without its first segment
                        kmlFile = new File(kmlPath);
                        // Example: the URI path /root/storage/track.kml does not exist and has the
                        // segments root, storage and track.kml. Dropping the first segment gives
                        // /storage/track.kml, which is tried next.
                        if (!kmlFile.exists() || !kmlFile.isFile()) {
                            String validPath = "";
                            for (int i = 1; i < uri.getPathSegments().size(); i++) {
                                validPath = validPath + "/" + uri.getPathSegments().get(i);
                            }
                            kmlFile = new File(validPath);
                        }

                        if (kmlFile.exists() && kmlFile.isFile()) {
                            Log.e("jo.MainActivity", "onResume() - " + "(intent) kml file: "
                                    + kmlFile.getPath());
                            // Set even when a running recording blocks the import, so the other
                            // lookups are skipped either way.
                            imported = true;

                            if (!JoGpsTrackerService.isRunning) {
                                Intent intent2 = new Intent(this, MapEditActivity.class);
                                intent2.putExtra("jo.jogpstracking.track_import_kml_path",
                                        kmlFile.getPath());
                                this.startActivity(intent2);
                            } else {
                                Log.e("jo.MainActivity",
                                        "onResume() - " + "GpsTracker Service is running");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!imported) {
                    try {
                        ClipData cd = intent.getClipData();
                        if (cd != null) {
                            int count = cd.getItemCount();

                            Log.d("jo.MainActivity", "onResume() - (intent.cd) count: " + count);
                            // Stops at the first item whose path is an existing file; the intent
                            // is cleared after the loop whether or not one was found.
                            for (int i = 0; i < count; i++) {
                                ClipData.Item item = cd.getItemAt(i);
                                Uri uri = item.getUri();

                                File kmlFile = new File(uri.getPath());
                                if (kmlFile.exists() && kmlFile.isFile()) {
                                    Log.e("jo.MainActivity",
                                            "onResume() - " + "(intent.cd) kml file: "
                                                    + kmlFile.getPath());
                                    imported = true;
                                    setIntent(null);

                                    if (!JoGpsTrackerService.isRunning) {
                                        Intent intent2 = new Intent(this, MapEditActivity.class);
                                        intent2.putExtra("jo.jogpstracking.track_import_kml_path",
                                                kmlFile.getPath());
                                        this.startActivity(intent2);
                                        imported = true;
                                    } else {
                                        Log.e("jo.MainActivity", "onResume() - "
                                                + "GpsTracker Service is running");
                                    }
                                }

                                if (imported) {
                                    break;
                                }
                            }

                            setIntent(null);

                        } else {
                            Log.d("jo.MainActivity", "onResume() - (intent.cd) null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!imported) {
                    try {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            ContentResolver cr = this.getContentResolver();
                            // Handles URIs whose path is not a file: the first row's MediaStore
                            // DATA column is taken as the file path. A missing cursor, row or
                            // column throws into the catch below.
                            Cursor c = cr.query(uri, null, null, null, null);
                            String kmlPath;
                            // Closed even when the row or the column is missing.
                            try {
                                c.moveToNext();
                                kmlPath = c.getString(c
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                            } finally {
                                c.close();
                            }

                            File kmlFile = new File(kmlPath);
                            if (kmlFile.exists() && kmlFile.isFile()) {
                                Log.e("jo.MainActivity", "onResume() - "
                                        + "(intent.cu) kml file: " + kmlFile.getPath());

                                setIntent(null);

                                if (!JoGpsTrackerService.isRunning) {
                                    Intent intent2 = new Intent(this, MapEditActivity.class);
                                    intent2.putExtra("jo.jogpstracking.track_import_kml_path",
                                            kmlFile.getPath());
                                    this.startActivity(intent2);
                                } else {
                                    Log.e("jo.MainActivity",
                                            "onResume() - " + "GpsTracker Service is running");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        Log.d("jo.MainActivity", "onResume() - end");

    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Reported at onStart and again at onStop, so analytics sees the span in which this
            // activity is visible.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stopping the event tracker
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Does nothing while stopped. During a recording it places the start marker and recentres on
     * the first draw, then redraws the whole polyline from the service's point list. It follows
     * with the camera when allowed and moves the end marker once there are two or more points.
     */
    public void drawTrackOnMap() {

        if (JoGpsTrackerService.stopped) {
            Log.d("jo.MainActivity", "StateRecordStoped: " + JoGpsTrackerService.stopped);
        } else {

            GpsTrackData gpsTrackData = JoGpsTrackerService.getTrackData();
            ArrayList<LatLng> trackLatLngList = JoGpsTrackerService.getLatLngPoints();

            // True for a track of exactly one point, or on the first draw with any points.
            // Example: resuming mid-recording with 50 points and hasTrackPoints false puts the
            // start marker at point 0, zooms to mapZoomLevel and centres on point 49. The next
            // call, with 51 points, skips this block.
            if (gpsTrackData != null && (gpsTrackData.getPointCount() == 1 || (!hasTrackPoints && gpsTrackData.getPointCount() > 0))) {
                LatLng startLatlng = new LatLng(gpsTrackData.getPoint(0).getLatitude(),
                        gpsTrackData.getPoint(0).getLongitude());
                LatLng currLatLng = new LatLng(gpsTrackData.getPoint(gpsTrackData.getPointCount() - 1)
                        .getLatitude(), gpsTrackData.getPoint(gpsTrackData.getPointCount() - 1).getLongitude());

                lastLatitude = currLatLng.latitude;
                lastLongitude = currLatLng.longitude;

                // Add and edit start marker as current location
                if (startMarker != null) {
                    startMarker.remove();
                }
                MarkerOptions smo = startMarkerOptions;
                if (smo == null) {
                    smo = createStartMarkerOptions();
                    startMarkerOptions = smo;
                }

                smo.position(startLatlng);
                startMarker = googleMap.addMarker(smo);

                googleMap.moveCamera(CameraUpdateFactory.zoomTo(mapZoomLevel));

                // Make sure the map view the current location
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(currLatLng));

                hasTrackPoints = true;
            }

            // Created once per recording, red and 12 pixels wide; clearMapOverlays sets it back to
            // null, so the next recording gets a new line.
            if (trackPolyline == null) {
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.color(lineRedColor);
                lineOptions.width(12f);

                trackPolyline = googleMap.addPolyline(lineOptions);
            }

            if (trackLatLngList != null) {

                try {
                    // setPoints replaces all points, so each call redraws the whole track from the
                    // service's list.
                    trackPolyline.setPoints(trackLatLngList);

                    if (followCamera) {
                        // Make sure the map view the current location
                        LatLng currLatLng = new LatLng(lastLatitude, lastLongitude);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currLatLng));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            // The end marker goes to lastLatitude and lastLongitude, not to a point read from the
            // track here.
            if (gpsTrackData != null && gpsTrackData.getPointCount() > 1) {
                // Add and edit end marker
                LatLng currLatLng = new LatLng(lastLatitude, lastLongitude);

                if (endMarker != null) {
                    endMarker.remove();
                }

                MarkerOptions emo = endMarkerOptions;
                if (emo == null) {
                    emo = createEndMarkerOptions();
                    endMarkerOptions = emo;
                }
                emo.position(currLatLng);
                endMarker = googleMap.addMarker(emo);
            }
        }
    }

    /**
     * trackPolyline is set to null so that drawTrackOnMap builds a new one. The marker fields keep
     * their removed markers, and later code calls remove on them again before adding new ones.
     */
    public void clearMapOverlays() {
        try {
            if (trackPolyline != null) {
                trackPolyline.remove();
            }

            trackPolyline = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (startMarker != null) {
                startMarker.remove();
            }

            if (endMarker != null) {
                endMarker.remove();
            }

            if (currentMarker != null) {
                currentMarker.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a RunningTimeTask thread only when isRunningTimeThread is false; otherwise it just
     * logs the skip.
     */
    public void startTimeThread() {
        Log.d("jo.MainActivity", "startTimeThread() - isRunningTimeThread: "
                + isRunningTimeThread);
        if (isRunningTimeThread) {
            Log.e("jo.MainActivity",
                    "startTimeThread() - skipped. isRunningTimeThread: "
                            + isRunningTimeThread);
        } else {
            Thread thread = new Thread(new RunningTimeTask(this));
            thread.start();
        }

    }

    /**
     * Does nothing when no coordinates were saved. Otherwise the camera is zoomed to mapZoomLevel
     * and then centred on the saved point, and the idle marker is placed there while not
     * recording. Text that does not parse throws NumberFormatException, which the catch below
     * absorbs.
     */
    public void moveMapToLastLocation() {
        try {
            SharedPreferences sb = getSharedPreferences(
                    "jo.jogpstracking.track", MODE_PRIVATE);

            String latText = sb.getString("jo.jogpstracking.track_last_lat",
                    null);
            String lngText = sb.getString("jo.jogpstracking.track_last_lng",
                    null);

            Log.d("jo.MainActivity", "moveMapLastLocation() - get: " + latText
                    + ", " + lngText);

            double lat;
            double lng;

            if (latText != null && lngText != null) {
                lat = Double.parseDouble(latText);
                lng = Double.parseDouble(lngText);

                LatLng currLatLng = new LatLng(lat, lng);

                // Make sure the map view the current location
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(mapZoomLevel));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(currLatLng));

                if (currentMarker != null) {
                    currentMarker.remove();
                }

                if (JoGpsTrackerService.stopped) {
                    MarkerOptions cmo = currentMarkerOptions;
                    if (cmo == null) {
                        cmo = createCurrentMarkerOptions();
                        currentMarkerOptions = cmo;
                    }

                    cmo.position(currLatLng);
                    currentMarker = googleMap.addMarker(cmo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
