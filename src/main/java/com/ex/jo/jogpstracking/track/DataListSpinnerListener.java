/*
 * When a month is picked in the spinner, reloads DataListActivity's track list with that month's
 * tracks from SimpleDataCenter in reversed order. It then refreshes the adapter and commits the
 * chosen spinner index to shared preferences.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

import java.util.ArrayList;
import java.util.Collections;

class DataListSpinnerListener implements AdapterView.OnItemSelectedListener {
    final DataListActivity activity;

    DataListSpinnerListener(DataListActivity act) {
        activity = act;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        try {
            // The list is cleared first, so a null result from the data center leaves it empty
            // instead of still showing the previous month.
            activity.tracks.clear();
            ArrayList<GpsTracks> listTrack2 = SimpleDataCenter
                    .getInstance().getAllDataListMonth(activity, activity.dates.get(i).year,
                            activity.dates.get(i).month);
            if (listTrack2 != null) {
                for (int j = 0; j < listTrack2.size(); j++) {
                    activity.tracks.add(listTrack2.get(j));
                }
                try {
                    // Reversing is done in place on activity.tracks after copying, so the adapter
                    // sees the final order when notified below.
                    Collections.reverse(activity.tracks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("jo.DataListActivity", "list size: " + activity.tracks.size());
            activity.trackAdapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = activity.getSharedPreferences("jo.jogpstracking.track", Context.MODE_PRIVATE)
                    .edit();
            editor.putInt("jo.jogpstracking.track_selected_track_spinner_index", i);
            // commit writes the preference synchronously before this handler returns.
            editor.commit();
            Log.e("jo.DataListActivity", "spinner ci " + i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
