/*
 * Returns the tapped row index of the record settings list to the caller under
 * "settings_record_value_index" with result code 1, then closes the activity.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SettingsRecordItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsRecordSettingsActivity activity;

    SettingsRecordItemClickListener(SettingsRecordSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The same key names the preference StartTrackingTask reads, where index 1 forces a 40
        // second signal timeout.
        activity.selectedIndex = i;
        Intent intent = new Intent();
        intent.putExtra("settings_record_value_index", activity.selectedIndex);
        Log.e("jo.SRSAct", "setOnItemClickListener - " + activity.selectedIndex);
        activity.setResult(1, intent);
        activity.finish();
    }
}
