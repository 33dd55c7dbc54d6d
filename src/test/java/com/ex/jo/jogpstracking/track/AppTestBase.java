package com.ex.jo.jogpstracking.track;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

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

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JoGpsTrackerService.enabled = true;
        JoGpsTrackerService.isRunning = false;
        JoGpsTrackerService.waitingForFix = true;
        JoGpsTrackerService.locationProcessing = false;
        JoGpsTrackerService.clearGpsPointList2();
        MainActivity.currentActivity = null;
        MainActivity.followCamera = true;
        MainActivity.currentKmlPath = null;
        MainActivity.addressString = null;
        forgetStore();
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

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user opens the app with location granted. */
    MainActivity launch() {
        grantLocation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads finish. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
