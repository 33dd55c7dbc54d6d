/*
 * Returns the chosen location update interval, in milliseconds, to the caller under the
 * "minupdatetime" extra with result code 1, then closes the picker.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class MinUpdateTimeItemClickListener implements AdapterView.OnItemClickListener {
    final MinUpdateTimeActivity activity;

    MinUpdateTimeItemClickListener(MinUpdateTimeActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final int minUpdateTimeSec = activity.updateIntervalOptions.get(i);
        // Row 0 maps to a fixed 1500 ms whatever its listed value. Other rows are seconds times
        // 1000, so an option of 10 gives 10000 ms. The product is computed as an int and then
        // widened to long.
        if (i == 0) {
            activity.minUpdateTimeMillis = 1500L;
        } else {
            activity.minUpdateTimeMillis = minUpdateTimeSec * 1000;
        }
        Intent intent = new Intent();
        intent.putExtra("minupdatetime", activity.minUpdateTimeMillis);
        Log.e("jo.MUTActivity", "setOnItemClickListener - " + activity.minUpdateTimeMillis);
        activity.setResult(1, intent);
        activity.finish();
    }
}
