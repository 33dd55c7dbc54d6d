/*
 * Checks recording end to end: the main activity starts the service, the test plays the host and
 * feeds simulated locations, and the results show up in the service's track, the rec.gps file, the
 * map and the screen. It also covers which positions are dropped for accuracy or speed, replaying
 * a leftover rec.gps after a restart, offering it for saving and retrying a failed save,
 * re-requesting updates on a broadcast, and the name dialog shown after a stop. A shadow Geocoder
 * gives every position the same street, or null when offline.
 */
package com.ex.jo.jogpstracking.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.StreetGeocoder.class)
public class RecordingTest extends AppTestBase {
    /** The device's geocoder: every position is on one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /** No address service: the device's geocoder then answers null. */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (offline) {
                return null;
            }
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            return Collections.singletonList(address);
        }
    }

    private LocationManager locationManager;

    private MainActivity startRecording() throws Exception {
        grantLocation();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // every moving fix is recorded when the interval is above 3 s
        prefs().edit()
                .putLong("minupdatetime", 5000L).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pressing Start asks for the service, but Robolectric does not run it. hostStartsService
        // takes that request and builds the service.
        activity.startStopButton.performClick();
        return activity;
    }

    /** The host starts the service that MainActivity asked for, resolved through the manifest. */
    private ServiceController<JoGpsTrackerService> hostStartsService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Resolving through the package manager confirms the manifest maps the started intent to
        // this service class.
        assertEquals(JoGpsTrackerService.class.getName(), app.getPackageManager()
                .resolveService(started, 0).serviceInfo.name);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the host would.
        return Robolectric.buildService(JoGpsTrackerService.class, started).create().startCommand(0, 1);
    }

    /**
     * JUnit makes a new instance per test, so this count starts at zero in each one.
     */
    private int fixes;

    /** One fix every 6 s, as the service asked the location manager for. */
    private void feed(double lat, double lng, float speed, float accuracy) {
        fixes++;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setSpeed(speed);
        fix.setAccuracy(accuracy);
        // Wall time and elapsed time both advance 6 s per location. The third location, for
        // example, is stamped 18 s ahead of now.
        fix.setTime(System.currentTimeMillis() + fixes * 6000L);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 6000000000L);
        // The shadow passes the location to listeners registered for the GPS provider, which here
        // is the running service.
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * rec.gps is a sequence of writeUTF records. Reading until EOF gives one string per recorded
     * position.
     */
    private static List<String> recLines(Context context) throws Exception {
        List<String> lines = new ArrayList<String>();
        File rec = new File(context.getDir("kml", Context.MODE_PRIVATE), "rec.gps");
        try (DataInputStream in = new DataInputStream(new FileInputStream(rec))) {
            while (true) {
                lines.add(in.readUTF());
            }
        } catch (EOFException end) {
            return lines;
        }
    }

    @Test
    public void recordingShowsFixesOnServiceFileMapAndScreen() throws Exception {
        final MainActivity activity = startRecording();
        // The status reads "Waiting" until the first position arrives.
        assertEquals("Waiting", activity.statusTextView.getText().toString());
        assertEquals(activity.getString(R.string.start_caution_coment), ShadowToast.getTextOfLatestToast());
        assertEquals("Stop", activity.startStopButton.getText().toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.topTextLayout.getVisibility());

        final ServiceController<JoGpsTrackerService> service = hostStartsService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(JoGpsTrackerService.NOTIFICATION_ID).contentView);

        // the first two fixes start the track afresh, later moving fixes are added to it
        double[][] path = {{37.50, 127.00}, {37.5001, 127.00}, {37.5010, 127.00}, {37.5020, 127.00}};
        // The track's point count after each location. The second location restarts the track, so
        // the count stays at 1 while rec.gps still gains a line for every location.
        int[] expected = {1, 1, 2, 3};
        for (int i = 0; i < path.length; i++) {
            feed(path[i][0], path[i][1], 2.0f, 5f);
            final int count = expected[i];
            final int lines = i + 1;
            idleUntil(() -> JoGpsTrackerService.getTrackData().getPointCount() == count
                    && recLines(app).size() == lines);
        }
        final GpsTrackData track = JoGpsTrackerService.getTrackData();
        // The kept points are 37.5001, 37.5010 and 37.5020. That is 0.0019 degrees of latitude,
        // about 210 m once truncated to int.
        assertEquals(210, (int) track.getDistance());

        final GoogleMap map = activity.googleMap;
        idleUntil(() -> map.polylines.size() == 1 && map.polylines.get(0).getPoints().size() == 3
                && activity.statusTextView.getText().toString().equals("Recording")
                && activity.distanceView.getText().toString().equals("210 m"));
        // 2.0 m/s times 3.6 is 7.2 km/h.
        assertEquals("7.2", activity.speedView.getText().toString());
        // The address text ends with a space after the street line.
        assertEquals("1 Main St ", MainActivity.addressView.getText().toString());
        assertTrue(map.markers.size() >= 2);

        // Turning the GPS provider off shows the static warning view, and turning it back on hides
        // it. Each change is checked only after the looper idles.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, MainActivity.gpsWarningView.getVisibility());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, MainActivity.gpsWarningView.getVisibility());
        // Stopping and destroying the service keeps the recording from carrying into later tests.
        activity.startStopButton.performClick();
        service.destroy();
    }

    /** Feeds one fix and waits until the service has handled it and told the main screen. */
    private void feedAndWait(final double lat, float speed, float accuracy) throws Exception {
        feed(lat, 127.0, speed, accuracy);
        // The exact double comparison works because the activity is expected to store the same
        // latitude that was fed.
        idleUntil(() -> MainActivity.lastLatitude == lat);
    }

    @Test
    public void onlyAccurateMovingFixesAreRecordedAndMilesShown() throws Exception {
        prefs().edit()
                .putInt("isdisplaymiles", 1).commit();
        final MainActivity activity = startRecording();
        ServiceController<JoGpsTrackerService> service = hostStartsService();
        // Locations with accuracy 80 m, 39.5 m and 81 m, and the 0.7 m/s one, add nothing, so one
        // point survives. The 38.9 m location is then added as the second point.
        feedAndWait(37.5000, 2.0f, 80f);
        feedAndWait(37.5001, 2.0f, 5f);
        feedAndWait(37.5010, 2.0f, 39.5f);
        feedAndWait(37.5011, 0.7f, 5f);
        feedAndWait(37.5012, 2.0f, 81f);
        assertEquals(1, JoGpsTrackerService.getTrackData().getPointCount());
        feedAndWait(37.5020, 2.0f, 38.9f);
        assertEquals(2, JoGpsTrackerService.getTrackData().getPointCount());
        // About 210 m is shown as 688 ft, and 2.0 m/s as 4.47 mph, because the stored unit is
        // miles.
        idleUntil(() -> activity.distanceView.getText().toString().equals("688 ft"));
        assertEquals("4.47", activity.speedView.getText().toString());
        // opened again while recording, the main screen keeps the stored unit
        final MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> reopened.distanceView.getText().toString().equals("688 ft"));
        reopened.startStopButton.performClick();
        service.destroy();
    }

    private void leaveRecFile(String... lines) throws Exception {
        File rec = new File(app.getDir("kml", Context.MODE_PRIVATE), "rec.gps");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(rec))) {
            for (String line : lines) {
                // Each line becomes one writeUTF record, the same shape recLines reads.
                out.writeUTF(line);
            }
        }
    }

    @Test
    public void leftoverRecordingIsReplayedIntoTheService() throws Exception {
        grantLocation();
        // Each record holds slash-separated fields. The assertions below read the fifth, sixth and
        // seventh as speed, accuracy and altitude, and the trailing text of the first record as
        // the start label.
        leaveRecFile(".0/1000/37.5/127.0/1.5/6.0/30.0/1 Main St/\n",
                ".1/7000/37.501/127.0/2.5/4.0/31.0/\n");
        // Only create runs, with no start command, and the leftover file is already replayed into
        // the static track.
        Robolectric.buildService(JoGpsTrackerService.class).create();

        GpsTrackData track = JoGpsTrackerService.getTrackData();
        assertEquals(2, track.getPointCount());
        assertEquals(2.5f, track.getPoint(1).getSpeed(), 0f);
        assertEquals(4.0f, track.getPoint(1).getAccuracy(), 0f);
        assertEquals(31.0, track.getPoint(1).getAltitude(), 0);
        assertEquals("1 Main St", track.getStartLabel());
        assertEquals(2, JoGpsTrackerService.getLatLngPoints().size());
    }

    /** Waits until a name dialog other than the given one is offered. */
    private static android.app.AlertDialog nameDialogAfter(android.app.AlertDialog shown) throws Exception {
        // Waits for a dialog that is a new instance and uses an EditText as its view, so an older
        // or unrelated dialog is not taken for the retry.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void leftoverRecordingIsOfferedForSavingOnTheMainScreen() throws Exception {
        grantLocation();
        leaveRecFile(".0/1000/37.5/127.0/1.5/6.0/30.0/1 Main St/\n",
                ".1/7000/37.501/127.0/2.5/4.0/31.0/\n");
        // With the stored button state false, launching is expected to offer the leftover track in
        // a name dialog at once.
        prefs().edit()
                .putBoolean("jo.jogpstracking.track_button_state", false).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, activity.currentTrack.getPointCount());
        assertEquals(4.0f, activity.currentTrack.getPoint(1).getAccuracy(), 0f);
        assertEquals(2.5f, activity.currentTrack.getPoint(1).getSpeed(), 0f);

        // a save that fails, on OK or on cancel, keeps the track and offers the dialog again
        StreetGeocoder.offline = true;
        android.app.AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        offered.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        android.app.AlertDialog again = nameDialogAfter(offered);
        again.cancel();
        nameDialogAfter(again);
        StreetGeocoder.offline = false;
        assertEquals(2, activity.currentTrack.getPointCount());
        assertEquals(0, app.getDir("jse", Context.MODE_PRIVATE).list().length);

        // once saved, the recovered track does not come back in the next recording
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Name: "));
        activity.startStopButton.performClick();
        ServiceController<JoGpsTrackerService> service = hostStartsService();
        // The next recording starts with no points, so the saved leftover was not replayed again.
        assertEquals(0, JoGpsTrackerService.getTrackData().getPointCount());
        activity.startStopButton.performClick();
        service.destroy();
    }

    @Test
    public void refreshBroadcastMakesTheServiceRequestUpdatesAgain() {
        grantLocation();
        JoGpsTrackerService service = Robolectric.buildService(JoGpsTrackerService.class).create().get();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Unregistering the service leaves no GPS listener. The broadcast below must register it
        // again.
        locationManager.removeUpdates(service);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        JoGpsTrackerService.restartLocationUpdates(app);
        // The broadcast is delivered when the main looper idles.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
                .contains(service));
    }

    /** Records a short track and stops: the name dialog is left open. */
    MainActivity recordAndStop() throws Exception {
        MainActivity activity = startRecording();
        ServiceController<JoGpsTrackerService> service = hostStartsService();
        // Three locations give a two-point track, because the first two restart it.
        feedAndWait(37.5000, 2.0f, 5f);
        feedAndWait(37.5001, 2.0f, 5f);
        feedAndWait(37.5020, 2.0f, 5f);
        // Stopping the recording leaves the name dialog open for the caller.
        activity.startStopButton.performClick();
        service.destroy();
        return activity;
    }

    @Test
    public void stopOffersNameAndSavingOpensTheTrack() throws Exception {
        MainActivity activity = recordAndStop();
        assertEquals("Start", activity.startStopButton.getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Morning walk");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Name: Morning walk".equals(ShadowToast.getTextOfLatestToast()));

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapEditActivity.class.getName(), open.getComponent().getClassName());
        // A save writes one batch file to jse and one KML file to kml. The KML file name ends with
        // the entry id passed to the viewer plus ".kml".
        String[] jse = app.getDir("jse", Context.MODE_PRIVATE).list();
        String[] kml = app.getDir("kml", Context.MODE_PRIVATE).list();
        assertEquals(1, jse.length);
        assertEquals(1, kml.length);
        assertTrue(kml[0].endsWith(open.getStringExtra("jo.jogpstracking.track_select_tracks_id") + ".kml"));

        final MapEditActivity viewer = Robolectric.buildActivity(MapEditActivity.class, open).setup().get();
        idleUntil(() -> viewer.googleMap != null && viewer.googleMap.polylines.size() == 1);
        assertEquals("Morning walk", viewer.textViewName.getText().toString());
        // Two points in the polyline, from the three locations fed.
        assertEquals(2, viewer.googleMap.polylines.get(0).getPoints().size());
        assertEquals(2, viewer.googleMap.markers.size());
    }

    @Test
    public void cancellingTheNameDialogSavesToo() throws Exception {
        MainActivity activity = recordAndStop();
        // The dialog's default name is read first. Cancelling is expected to save under that name,
        // as the toast and the single jse file show.
        String name = ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idleUntil(() -> ("Name: " + name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, app.getDir("jse", Context.MODE_PRIVATE).list().length);
    }
}
