/*
 * Gives the Robolectric tests a shared base that puts the app back into a fresh-process state
 * before each test. It also has helpers that act as a user: granting permissions, launching the
 * main screen, opening the archive and tapping a row. Robolectric keeps one JVM across tests, so
 * static fields of the service, the main activity and the data store would otherwise carry over.
 * The idleUntil helper drives the main looper and waits, which lets worker-thread results be
 * posted back before the assertions run.
 */
package com.ex.jo.jogpstracking.track;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;
import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Resets the app's static state between tests, as a fresh process would have it. */
abstract class AppTestBase {
    Application app;

    /**
     * Runs before every test. Each static field below is set to the value a newly started process
     * would hold.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JoGpsTrackerService.stopped = true;
        JoGpsTrackerService.isRunning = false;
        JoGpsTrackerService.waitingForFix = true;
        JoGpsTrackerService.locationProcessing = false;
        JoGpsTrackerService.clearGpsPointList();
        MainActivity.currentActivity = null;
        MainActivity.followCamera = true;
        MainActivity.currentKmlPath = null;
        MainActivity.addressString = null;
        forgetStore();
        // The service's private static location manager is cleared through reflection. Otherwise a
        // manager from an earlier test's application would stay in place.
        Field locationManager = JoGpsTrackerService.class.getDeclaredField("locationManager");
        locationManager.setAccessible(true);
        locationManager.set(null, null);
    }

    /** Drops the in-memory track store, so the next use reads it from storage. */
    static void forgetStore() throws Exception {
        Field instance = SimpleDataCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Grants fine and coarse location and external storage on the shadow application. Activities
     * built afterwards see these as already granted.
     */
    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user opens the app with location granted. */
    MainActivity launch() {
        grantLocation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The tests seed and read preferences through this file, so its name has to match the one the
     * app reads.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences("jo.jogpstracking.track", Context.MODE_PRIVATE);
    }

    /**
     * Setup alone does not guarantee rows are present, so this waits until the activity has set
     * trackAdapter.
     */
    DataListActivity openArchive(Intent intent) throws Exception {
        final DataListActivity activity = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
        idleUntil(() -> activity.trackAdapter != null);
        return activity;
    }

    /** The user taps a row in the archive; what the tap sends opens the viewer. */
    Intent tapInArchive(int row) throws Exception {
        // A null intent opens the archive in normal browse mode rather than in pick mode.
        DataListActivity archive = openArchive(null);
        shadowOf((ListView) archive.findViewById(R.id.archive_listview_1)).performItemClick(row);
        return shadowOf(archive).getNextStartedActivity();
    }

    /** Opens the viewer and waits until its path is drawn and fitted to the screen. */
    MapEditActivity openViewer(Intent intent) throws Exception {
        final MapEditActivity activity = Robolectric.buildActivity(MapEditActivity.class, intent).setup().get();
        // Zoom 15 is treated as the camera state before fitting. The wait ends once a polyline
        // exists and the zoom has moved away from 15.
        idleUntil(() -> activity.googleMap != null && !activity.googleMap.polylines.isEmpty()
                && activity.googleMap.getCameraPosition().zoom != 15f);
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads finish. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 2000 rounds of at least 10 ms each, so about 20 s plus looper time, and
        // then fails with an AssertionError.
        for (int i = 0; i < 2000; i++) {
            // Runs the tasks posted to the main looper. The sleep after a failed check gives
            // background threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
