/*
 * Toggles the adapter's metric/imperial flag on each touch-down and redraws the list so row 1
 * shows the new unit label.
 */
package com.ex.jo.jogpstracking.track.settings;

import android.view.MotionEvent;
import android.view.View;

class MeasurementUnitsTouchListener implements View.OnTouchListener {
    final SettingsAdapter adapter;

    MeasurementUnitsTouchListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.miles = !adapter.miles;
            adapter.notifyDataSetChanged();
        }
        // Returning false leaves the touch unconsumed, so other handlers still receive the event.
        return false;
    }
}
