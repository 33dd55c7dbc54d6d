/*
 * Backs a two-row settings list. Row 0 shows the record mode and opens its picker when touched;
 * row 1 shows the measurement unit and toggles it. The adapter holds selectedIndex and miles, and
 * the touch listeners in this package read or change these fields directly. The owning screen
 * reads them back through the getters.
 */
package com.ex.jo.jogpstracking.track.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ex.jo.jogpstracking.track.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList items;
    private int layoutId;
    Activity activity;
    /**
     * Record mode index: 1 shows power saving, while 0 and any other value show general.
     */
    int selectedIndex = 0;
    /**
     * Set by setSelection or flipped by MeasurementUnitsTouchListener. True labels row 1 "Miles"
     * and false labels it "Meters".
     */
    boolean miles = false;

    public SettingsAdapter(Activity activity, int layoutId, ArrayList items) {
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Sets both values without calling notifyDataSetChanged, so rows already drawn keep their old
     * labels until the next redraw.
     */
    public void setSelection(int index, boolean miles) {
        this.selectedIndex = index;
        this.miles = miles;
    }

    public boolean isMiles() {
        return miles;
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

        ListEntry data = (ListEntry) items.get(position);

        TextView text1 = (TextView) convertView.findViewById(R.id.text_subject);
        TextView text1_disable = (TextView) convertView.findViewById(R.id.text_subject_diable);
        TextView text2 = (TextView) convertView.findViewById(R.id.text_text);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox1);

        // Every view is hidden first because a recycled row may still show views from its earlier
        // position. Each case then shows only what it needs, and positions past 1 stay blank.
        text1.setVisibility(View.GONE);
        text1_disable.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);

        switch (position) {
            case 0:
                text1.setText(activity.getString(R.string.setting_record_settings));
                text1.setVisibility(View.VISIBLE);
                if (selectedIndex == 0) {
                    text2.setText(" " + activity.getString(R.string.general));
                } else if (selectedIndex == 1) {
                    text2.setText(" " + activity.getString(R.string.power_saving));
                } else {
                    text2.setText(" " + activity.getString(R.string.general));
                }
                text2.setVisibility(View.VISIBLE);

                // A new listener is attached on each bind, replacing the one a recycled view
                // carried.
                convertView.setOnTouchListener(new RecordSettingsTouchListener(this));
                break;

            case 1:
                text1.setText(activity.getString(R.string.setting_check_measurement_units_text));
                text1.setVisibility(View.VISIBLE);

                if (miles) {
                    text2.setText(" Miles");
                } else {
                    text2.setText(" Meters");
                }
                text2.setVisibility(View.VISIBLE);

                convertView.setOnTouchListener(new MeasurementUnitsTouchListener(this));
                break;
        }

        return convertView;
    }
}
