/*
 * Checks the main activity from launch: the toolbar, menu and start button, restoring the map to
 * the last stored position, asking for location permission, and choosing distance units from the
 * network country. It then covers the menu routes, the my-location and zoom buttons, how touching
 * the map stops camera follow, and the prompt when GPS is off. Preferences and system services are
 * seeded through Robolectric shadows before the activity is built.
 */
package com.ex.jo.jogpstracking.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsToolbarMenuStartButtonAndMapAtLastPosition() {
        grantLocation();
        // Latitude and longitude are stored as strings and zoom as an int. The camera asserts
        // below read these three values back from the map.
        prefs().edit().putString("jo.jogpstracking.track_last_lat", "37.5")
                .putString("jo.jogpstracking.track_last_lng", "127.0")
                .putInt("jo.jogpstracking.track_last_map_zoom", 12).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        // The action bar comes from the layout's appBar2 view inside this window.
        assertSame(activity.findViewById(R.id.appBar2), activity.getWindow().getDecorView()
                .findViewById(R.id.appBar2));
        assertNotNull(activity.optionsMenu.findItem(R.id.action_archive));
        assertEquals("Start", activity.startStopButton.getText().toString());
        assertNotNull(activity.googleMap);
        assertEquals(37.5, activity.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(127.0, activity.googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(12f, activity.googleMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void withoutPermissionAsksAndBindsMapWhenGranted() throws Exception {
        // No permission is granted here, so the activity is expected to ask for it under request
        // code 31 and leave the map unbound.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(31, request.requestCode);
        assertNull(activity.googleMap);

        grantLocation();
        // Feeds the activity a granted result as if the system dialog had answered. The map is
        // then bound on a later looper pass, hence the wait.
        activity.onRequestPermissionsResult(31, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> activity.googleMap != null);
    }

    @Test
    public void distanceUnitDefaultsFromNetworkCountry() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A "us" network country should store isdisplaymiles as 1, and "de" should store 0. The -1
        // default shows whether the key was written at all.
        shadowOf(telephony).setNetworkCountryIso("us");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, prefs().getInt("isdisplaymiles", -1));

        // Clearing preferences makes the second launch pick the unit again instead of keeping the
        // first choice.
        prefs().edit().clear().commit();
        shadowOf(telephony).setNetworkCountryIso("de");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, prefs().getInt("isdisplaymiles", -1));
    }

    private MainActivity startedWithPermission() {
        grantLocation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainMenuStartsEachScreenAndHidesWhileRecording() {
        MainActivity activity = startedWithPermission();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_archive);
        assertEquals(DataListActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_rate);
        // Rating opens a market URI built from the app_playstore_id string.
        assertEquals("market://details?id=" + activity.getString(R.string.app_playstore_id),
                shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_share_app);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        shadow.clickMenuItem(R.id.action_more_apps);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // The share item starts no activity here.
        shadow.clickMenuItem(R.id.action_share);
        assertNull(shadow.getNextStartedActivity());

        assertEquals(true, activity.optionsMenu.findItem(R.id.action_archive).isVisible());
        // Starting a recording hides the archive entry, and onClickButtonStop brings it back.
        // Passing null works because the view argument is not needed for this path.
        activity.startStopButton.performClick();
        assertEquals(false, activity.optionsMenu.findItem(R.id.action_archive).isVisible());
        activity.onClickButtonStop(null);
        assertEquals(true, activity.optionsMenu.findItem(R.id.action_archive).isVisible());
    }

    @Test
    public void myLocationMovesCameraAndMarksPositionZoomStaysInRange() {
        MainActivity activity = startedWithPermission();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        // The shadow's last known GPS location is what the my-location button reads.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        GoogleMap map = activity.googleMap;
        int markersBefore = map.markers.size();

        // One tap should move the camera to the stored location and add one marker there.
        activity.findViewById(R.id.main_ibtn_mylocation).performClick();
        assertEquals(48.1, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(markersBefore + 1, map.markers.size());
        assertEquals(11.5, map.markers.get(map.markers.size() - 1).position.longitude, 1e-9);

        // One step is expected to give zoom 16. Thirty steps each way then show the zoom is
        // clamped to the map's max and min levels.
        activity.findViewById(R.id.main_ibtn_zoom_plus).performClick();
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.main_ibtn_zoom_plus).performClick();
        }
        assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0f);
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.main_ibtn_zoom_minus).performClick();
        }
        assertEquals(map.getMinZoomLevel(), map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void touchOnMapStopsFollowing() {
        MainActivity activity = startedWithPermission();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the fragment's container is enough to turn off the static
        // followCamera flag.
        activity.mapFragment.container.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(false, MainActivity.followCamera);
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        MainActivity activity = startedWithPermission();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, the my-location tap should show a dialog. Its positive
        // button leads to the location settings action.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        activity.findViewById(R.id.main_ibtn_mylocation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings activity is started only after the looper runs the work posted by the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
