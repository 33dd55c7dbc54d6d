/*
 * Handles a tap on a row of DataListActivity's track list by looking up the tapped GpsTracks. It
 * either hands that track back to the activity that asked for a selection, or opens
 * MapEditActivity on it. Both paths put the same four extras under fixed keys, which the receiving
 * side must read: the timestamp, the sequence number, and the year and month of the date id.
 */
package com.ex.jo.jogpstracking.track;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

class DataListItemClickListener implements AdapterView.OnItemClickListener {
    final DataListActivity activity;

    DataListItemClickListener(DataListActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        GpsTracks tc;
        Intent intent;
        try {
            // The row position indexes activity.tracks directly, so the adapter must show that
            // list in the same order. An out-of-range index or a null date id throws, is caught,
            // and is only printed.
            tc = activity.tracks.get(i);
            // When picking for the editor, the choice goes back to the caller. Otherwise the editor
            // opens with request code 12.
            if (activity.selectFromEdit) {
                intent = new Intent();
                intent.putExtra("jo.jogpstracking.track_select_tracks_id", tc.getTimestamp());
                intent.putExtra("jo.jogpstracking.track_select_track_dept_code", tc.getSequenceNumber());
                intent.putExtra("jo.jogpstracking.track_select_track_year", tc.getDateId().year);
                intent.putExtra("jo.jogpstracking.track_select_track_month", tc.getDateId().month);
                // RESULT_OK plus finish returns the intent to whichever activity started this list
                // for a result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                intent = new Intent(activity, MapEditActivity.class);
                intent.putExtra("jo.jogpstracking.track_select_tracks_id", tc.getTimestamp());
                intent.putExtra("jo.jogpstracking.track_select_track_dept_code", tc.getSequenceNumber());
                intent.putExtra("jo.jogpstracking.track_select_track_year", tc.getDateId().year);
                intent.putExtra("jo.jogpstracking.track_select_track_month", tc.getDateId().month);
                activity.startActivityForResult(intent, 12);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
