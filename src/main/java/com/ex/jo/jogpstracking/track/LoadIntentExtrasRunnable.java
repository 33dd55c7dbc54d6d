package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

/**
 * Reads the selection extras from the intent. If selection is flagged, it loads those tracks; the
 * list and view are refreshed in every case.
 */
class LoadIntentExtrasRunnable implements Runnable {
    final DataListRefreshTask parent;

    LoadIntentExtrasRunnable(DataListRefreshTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // If the flag is absent or false, nothing is loaded and selectedTrack keeps its previous
        // value.
        parent.activity.selectFromEdit = parent.activity.getIntent().getBooleanExtra(
                "jo.jogpstracking.track_select_from_edit_activity", false);

        if (parent.activity.selectFromEdit) {
            // Missing numeric extras default to -1 and a missing tracksId is null. These values
            // are passed to getDataListItem unchecked.
            int year = parent.activity.getIntent().getIntExtra(
                    "jo.jogpstracking.track_select_track_year", -1);
            int month = parent.activity.getIntent().getIntExtra(
                    "jo.jogpstracking.track_select_track_month", -1);
            long deptCode = parent.activity.getIntent().getLongExtra(
                    "jo.jogpstracking.track_select_track_dept_code", -1);
            String tracksId = parent.activity.getIntent().getStringExtra(
                    "jo.jogpstracking.track_select_tracks_id");

            Log.e("jo.DataListActivity", "get Extra: " + year + ", " + month + ", " + deptCode + ", " + tracksId);

            parent.activity.selectedTrack = (GpsTracks) SimpleDataCenter.getInstance().getDataListItem(parent.activity,
                    year, month, deptCode, tracksId);
        }

        parent.activity.initListView();
        parent.activity.setupSpinner();
    }
}
