/*
 * Opens the record-settings screen when row 0 of the settings list is touched. The adapter's
 * current index is passed as an extra so that screen can start from it. The result comes back to
 * the adapter's activity under request code 12.
 */
package com.ex.jo.jogpstracking.track.settings;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ex.jo.jogpstracking.track.R;
import com.ex.jo.jogpstracking.track.SettingsRecordSettingsActivity;

class RecordSettingsTouchListener implements View.OnTouchListener {
    final SettingsAdapter adapter;

    RecordSettingsTouchListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent(adapter.activity, SettingsRecordSettingsActivity.class);
            intent.putExtra("settings_record_value_index", adapter.selectedIndex);

            adapter.activity.startActivityForResult(intent, 12);
            // The hold animation is used for both enter and exit of the transition.
            adapter.activity.overridePendingTransition(R.anim.hold, R.anim.hold);
        }
        return false;
    }
}
