/*
 * Renders saved GpsTracks entries as rows with title, distance, duration and date. Distance is
 * shown in metric or imperial units according to the flag given at construction. When
 * setExistingTracks has been given a set, any row sharing a track start key with that set is
 * greyed and disabled. The setter does not trigger a redraw, so the set must be supplied before
 * the list is drawn or the list refreshed afterwards.
 */
package com.ex.jo.jogpstracking.track.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ex.jo.jogpstracking.track.R;
import com.ex.jo.jogpstracking.track.TrackUtil;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;

import java.util.ArrayList;
import java.util.Calendar;

public class TrackListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Activity activity;
    private ArrayList items;
    private int layoutId;
    /**
     * True selects feet and miles; false selects metres and kilometres.
     */
    private boolean imperial = false;

    private int year, month, day;
    /**
     * Tracks already present elsewhere. While this is null, no row is disabled.
     */
    private GpsTracks existingTracks = null;

    public TrackListAdapter(Activity activity, int layoutId, boolean imperial, ArrayList items) {
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.layoutId = layoutId;
        this.imperial = imperial;
        this.items = items;

        Calendar cal = Calendar.getInstance();
        this.year = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day = cal.get(Calendar.DATE);
    }

    public void setExistingTracks(GpsTracks existingTracks) {
        this.existingTracks = existingTracks;
    }

    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }

        GpsTracks data = (GpsTracks) items.get(position);

        TextView text1 = (TextView) convertView.findViewById(R.id.text_subject);
        text1.setText(data.getTitle());

        TextView text2 = (TextView) convertView.findViewById(R.id.text_text);

        // A stored duration of zero or less falls back to end time minus start time.
        long timeMillis = data.getDuration();
        if (timeMillis <= 0) {
            timeMillis = data.getEndTime() - data.getStartTime();
        }

        // Distance is truncated to whole metres before any conversion.
        int distanceMeters = (int) data.getDistance();
        if (imperial) {
            // Feet are metres × 3.28084, truncated. For example, 1500 m gives 4921 ft, which is
            // below 5280 and so shows as "4921 ft".
            int distanceFeet = (int) (distanceMeters * 3.28084);
            if (distanceFeet >= 5280) {
                // Keeps three decimals by truncating thousandths. For example, 2000 m gives 6561
                // ft; 6561 / 5280 × 1000 = 1242.6, truncated to 1242 and shown as "1.242 mi".
                int miles_dec = (int) (distanceFeet / 5280.0 * 1000.0);
                text2.setText((miles_dec / 1000.0) + " mi " + TrackUtil.formatDuration(timeMillis));
            } else {
                text2.setText(distanceFeet + " ft " + TrackUtil.formatDuration(timeMillis));
            }
        } else {
            if (distanceMeters >= 1000) {
                // Divides as a double, so 1500 m shows "1.5 km" and 1234 m shows "1.234 km".
                text2.setText((distanceMeters / 1000.0) + " km " + TrackUtil.formatDuration(timeMillis));
            } else {
                text2.setText(distanceMeters + " m " + TrackUtil.formatDuration(timeMillis));
            }
        }

        TextView text3 = (TextView) convertView.findViewById(R.id.text_date);
        text3.setText(TrackUtil.formatCalendar(data.calendar));

        boolean find = false;

        // Nested scan over both track lists that stops at the first pair whose start keys compare
        // equal. Its cost grows with the product of the two track counts.
        if (existingTracks != null) {
            for (int k = 0; k < existingTracks.getTrackCount(); k++) {
                GpsTrackData ex = existingTracks.getTrack(k);

                for (int i = 0; i < data.getTrackCount(); i++) {
                    GpsTrackData temp = data.getTrack(i);
                    if (ex.getStartKey().compareTo(temp.getStartKey()) == 0) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    break;
                }
            }
        }

        // Both branches set the colour and enabled state, because a recycled view may carry the
        // other state from an earlier row.
        if (find) {
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_view_invalid));
            linearLayout.setEnabled(false);
            convertView.setEnabled(false);
        } else {
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setEnabled(true);
            convertView.setEnabled(true);
        }

        return convertView;
    }
}
