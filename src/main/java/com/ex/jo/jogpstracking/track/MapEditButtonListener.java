/*
 * Opens MapEditActivity's save dialog on a button click, with the boolean argument set to false.
 */
package com.ex.jo.jogpstracking.track;

import android.view.View;

class MapEditButtonListener implements View.OnClickListener {
    final MapEditActivity activity;

    MapEditButtonListener(MapEditActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.showSaveDialog(false);
    }
}
