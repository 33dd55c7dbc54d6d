/*
 * Screen for picking the record mode, general or power saving, from a single-choice list. It
 * reuses the update-time layout and its list view. The starting row comes from the
 * settings_record_value_index extra, which defaults to 0. Item clicks go to
 * SettingsRecordItemClickListener. The extra's name matches the one SettingsActivity reads back in
 * onActivityResult.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SettingsRecordSettingsActivity extends AppCompatActivity
{
    /**
     * Row labels in display order; the clicked position is the record mode index.
     */
    ArrayList options;
    int selectedIndex = 0;

    private Toolbar toolbar;
    private ListView listView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_update_time);
        Log.d("jo.SRSAct", "onCreate()");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        selectedIndex = intent.getIntExtra("settings_record_value_index", 0);
        Log.i("jo.SRSAct", "selectedIndex: " + selectedIndex);

        // Row order defines the index: 0 is general and 1 is power saving.
        options = new ArrayList();
        options.add(getString(R.string.general));
        options.add(getString(R.string.power_saving));

        /* adapter */
        ArrayAdapter arrayAdapter = new ArrayAdapter( this, android.R.layout.simple_list_item_single_choice, options);
        listView = (ListView) findViewById(R.id.mintupdatetime_listview_1);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new SettingsRecordItemClickListener(this));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // This follows setChoiceMode because setItemChecked needs a choice mode to take effect.
        listView.setSelection(selectedIndex);
        listView.setItemChecked(selectedIndex, true);
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("jo.SRSAct", "onDestroy()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()){
            // Returns false, leaving up navigation to the activity's default handling, as
            // MinUpdateTimeActivity does.
            case android.R.id.home:
                result = false;
                Log.e("jo.SRSAct", "onOptionsItemSelected() - home");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("jo.SRSAct", "onStop()");
    }

}
