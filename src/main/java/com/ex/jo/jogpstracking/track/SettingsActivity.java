/*
 * Settings screen backed by a three-row SettingsAdapter that carries the record mode index and the
 * miles flag. The record mode can be replaced by a result from a child screen. saveSettings runs
 * both on the toolbar home button and in onDestroy. Each save persists the values, broadcasts the
 * setting-values action and sends an analytics event. Each of these steps has its own try, so a
 * failure in one does not stop the others.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.ex.jo.jogpstracking.track.analytics.AnalyticsApplication;
import com.ex.jo.jogpstracking.track.settings.ListEntry;
import com.ex.jo.jogpstracking.track.settings.SettingsAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Reads its values from the "jo.jogpstracking.track" preferences in onCreate. saveSettings writes
 * them back, broadcasts them and reports them.
 */
public class SettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private ListView listView;
    /**
     * Record mode chosen in the list; it is refreshed from the adapter at each save.
     */
    private int recordValueIndex=0;
    private SettingsAdapter adapter;
    /**
     * Update interval in milliseconds. onCreate forces it to 1500 and nothing else here changes
     * it, so every save writes and broadcasts 1500.
     */
    private long minUpdateTime = 1500;

    private Tracker tracker;

    public void saveSettings() {
        Log.e("jo.SettingsAct", "saveSettings()");
        // The selection is read back from the adapter, which must already exist; onCreate builds
        // it.
        recordValueIndex = adapter.getSelectedIndex();

        /* save -> SharedPreferences */
        try {
            SharedPreferences sharedPref = getSharedPreferences( "jo.jogpstracking.track", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("settings_record_value_index", recordValueIndex);
            editor.putLong("minupdatetime", minUpdateTime );
            // The miles flag is stored as an int: 1 for miles, 0 for kilometres.
            int fdm = 0;
            if( adapter.isMiles() ){
                fdm = 1;
            }
            Log.e("jo.SettingsAct", "saveSettings() - fdm: " + fdm);
            editor.putInt("isdisplaymiles", fdm);

            // commit writes synchronously, so the preferences are stored before the broadcast
            // below is sent.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* save -> Broadcast */
        try {
            // The broadcast carries the record index and the interval but not the miles flag.
            Intent intent = new Intent("com.ex.jo.jogpstracking.track.setting.values");
            intent.putExtra("settings_record_value_index", recordValueIndex);
            intent.putExtra("minupdatetime", minUpdateTime );
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Google Analytics */
        try {
            // tracker stays null if the application lookup in onCreate failed; calling send on
            // null then throws, and the catch absorbs it.
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction(recordValueIndex + " / " + minUpdateTime)
                            .build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("jo.SettingsAct", "onActivityResult() - " + requestCode + ", " + resultCode);

        // Only request code 12 with result code 1 is applied. The returned index falls back to the
        // current one when the extra is missing.
        if (requestCode == 12 && resultCode == 1) {
            try {
                recordValueIndex = data.getIntExtra("settings_record_value_index", recordValueIndex);
                adapter.setSelectedIndex(recordValueIndex);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Log.d("jo.SettingsAct", "onCreate()");

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* getting settings */
        boolean fdm = false;
        try {
            SharedPreferences sharedPref = getSharedPreferences( "jo.jogpstracking.track", Context.MODE_PRIVATE);
            recordValueIndex = sharedPref.getInt("settings_record_value_index", 0);
            minUpdateTime = sharedPref.getLong("minupdatetime", 1500 );
            minUpdateTime = 1500;
            // -1 means the flag was never saved; any value other than 1, including -1, leaves
            // kilometres.
            int storedMiles = sharedPref.getInt("isdisplaymiles", -1);
            Log.d("jo.SettingsAct", "onCreate() - fDM: " + storedMiles);
            if( storedMiles == 1 ){
                fdm = true;
            }
            Log.e("jo.SettingsAct", "SharedPreferences get factor: " + minUpdateTime + ", false");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Google Analytics tracker */
        try {
            // The cast throws unless the app's Application object is an AnalyticsApplication, and
            // the catch then leaves tracker null.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            tracker = application.getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* ListView */
        /* adapter */
        ArrayList arrayList = new ArrayList();
        // Three entries, each with a null first value and a newline second value, give the adapter
        // three rows to render.
        arrayList.add(new ListEntry(null, "\n"));
        arrayList.add(new ListEntry(null, "\n"));
        arrayList.add(new ListEntry(null, "\n"));

        adapter = new SettingsAdapter(this, R.layout.listview_item_check1, arrayList );

        listView = (ListView) findViewById(R.id.settings_listview_1);
        listView.setAdapter(adapter);
        // setSelection runs after setAdapter and is followed by notifyDataSetChanged, so the
        // loaded index and miles flag show on the first draw.
        adapter.setSelection( recordValueIndex, fdm );
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("jo.SettingsAct", "onDestroy()");
        // Saving here covers leaving by the back button or by the system finishing the screen.
        saveSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()){
            case android.R.id.home:
                result = false;
                Log.e("jo.SettingsAct", "onOptionsItemSelected() - home");
                saveSettings();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("jo.SettingsAct", "onStop()");
    }

}
