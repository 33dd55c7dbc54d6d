/*
 * Robolectric tests for the settings screens, built on the `app`, `launch()` and `prefs()` that
 * `AppTestBase` supplies. `openSettingsFromMainMenu` reaches `SettingsActivity` the way a user
 * does, through the main menu. One test chains it with the record-mode chooser, feeds the
 * chooser's result back by hand, and checks that pressing Up writes three preferences and a
 * settings broadcast. Another shows that leaving the screen by any lifecycle path makes a running
 * `JoGpsTrackerService` re-register GPS at the new interval. The last two check the interval
 * picker's milliseconds and the point editor's Up navigation.
 */
package com.ex.jo.jogpstracking.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Builds the settings screen from the very intent `MainActivity` started, so it gets any
     * extras main put there; `setup()` runs it through create, start, resume and visible.
     */
    private ActivityController<SettingsActivity> openSettingsFromMainMenu() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * `getChildAt` indexes only the row views that are laid out, so the wanted row must be on
     * screen; the label is read from that row's `R.id.text_text`.
     */
    private static String rowValue(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text_text)).getText().toString();
    }

    /**
     * Sends only `ACTION_DOWN` at (5, 5), with the down and event times both set to now and no
     * `ACTION_UP`, so the tests rely on the rows reacting to the down event alone.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void settingsChooseModeToggleUnitAndStoreOnUp() {
        SettingsActivity settings = openSettingsFromMainMenu().get();
        ListView list = settings.findViewById(R.id.settings_listview_1);
        // The expected labels keep the leading space, exactly as the rows show it.
        assertEquals(" General", rowValue(list, 0));
        assertEquals(" Meters", rowValue(list, 1));

        // Touching the mode row must open the chooser for a result with request code 12.
        touch(list.getChildAt(0));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);
        SettingsRecordSettingsActivity modes = Robolectric.buildActivity(
                SettingsRecordSettingsActivity.class, request.intent).setup().get();
        // Picking chooser row 1 finishes it with result code 1. The two activities were built
        // separately, so that result is handed to settings by hand with `receiveResult`.
        shadowOf((ListView) modes.findViewById(R.id.mintupdatetime_listview_1)).performItemClick(1);
        assertEquals(1, shadowOf(modes).getResultCode());
        shadowOf(settings).receiveResult(request.intent, 1, shadowOf(modes).getResultIntent());
        // Runs the work posted to the main looper, so the row shows the new mode before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Power saving", rowValue(list, 0));

        // The units row flips Meters to Miles in place; it starts no activity.
        touch(list.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Miles", rowValue(list, 1));

        // Values are stored only when Up is pressed: mode index 1, the miles flag 1, and 1500 ms
        // as the interval for the power-saving mode. The settings broadcast must be the last one
        // sent.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(1, prefs().getInt("settings_record_value_index", -1));
        assertEquals(1, prefs().getInt("isdisplaymiles", -1));
        assertEquals(1500L, prefs().getLong("minupdatetime", -1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.ex.jo.jogpstracking.track.setting.values", sent.get(sent.size() - 1).getAction());
    }

    /** The service asks for GPS every minUpdateTime with 1 m at least (the main screen, 0.1 m). */
    private static long serviceInterval(LocationManager manager) {
        // Scans the GPS requests recorded by the shadow `LocationManager` and returns the interval
        // of the first request whose minimum distance is exactly 1 m. It returns -1 when there is
        // none, for example when no service has registered.
        for (android.location.LocationRequest request : shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER)) {
            if (request.getMinUpdateDistanceMeters() == 1f) {
                return request.getIntervalMillis();
            }
        }
        return -1;
    }

    @Test
    public void leavingBroadcastsTheIntervalToARunningService() {
        // The stored interval is set before the service is created, so its first request uses 5000
        // ms.
        prefs().edit().putLong("minupdatetime", 5000L).commit();
        launch();
        Robolectric.buildService(JoGpsTrackerService.class).create();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(5000L, serviceInterval(manager));

        // Settings is left through pause, stop and destroy with no Up click. Nothing here touches
        // the service directly, so the move from 5000 to 1500 ms can only come from what settings
        // broadcasts on leaving.
        ActivityController<SettingsActivity> settings = openSettingsFromMainMenu();
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500L, serviceInterval(manager));
    }

    @Test
    public void intervalPickerReturnsMillisecondsOfTheChosenRow() {
        // Passing 5000 ms must preselect row 1 of the four rows. Clicking row 2 must return 10000
        // ms, and row 3 reads "20 seconds".
        Intent start = new Intent(app, MinUpdateTimeActivity.class).putExtra("minupdatetime", 5000L);
        MinUpdateTimeActivity picker = Robolectric.buildActivity(MinUpdateTimeActivity.class, start).setup().get();
        ListView list = picker.findViewById(R.id.mintupdatetime_listview_1);
        assertEquals(4, list.getCount());
        assertEquals("20 seconds", list.getItemAtPosition(3).toString());
        assertEquals(1, list.getCheckedItemPosition());

        // The click alone finishes the picker, with result code 1 and the milliseconds in the
        // `minupdatetime` extra.
        shadowOf(list).performItemClick(2);
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(10000L, shadowOf(picker).getResultIntent().getLongExtra("minupdatetime", 0));
    }

    @Test
    public void pointEditorOpensWithToolbarAndUp() {
        // Built with no intent, the editor must still show the Up arrow and name `MainActivity` as
        // the activity Up returns to.
        PointEditActivity editor = Robolectric.buildActivity(PointEditActivity.class).setup().get();
        ActionBar bar = editor.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(),
                editor.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
