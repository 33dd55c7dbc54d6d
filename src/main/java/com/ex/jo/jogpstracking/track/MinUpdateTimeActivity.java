/*
 * Settings screen that lists update intervals of 2, 5, 10 and 20 seconds as a single-choice list.
 * It pre-checks the row matching the minupdatetime extra. Item clicks go to
 * MinUpdateTimeItemClickListener; this activity only builds the list and handles the toolbar.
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

public class MinUpdateTimeActivity extends AppCompatActivity
{
    /**
     * Interval choices in seconds; a row's list position equals its index here.
     */
    ArrayList<Integer> updateIntervalOptions;
    /**
     * Current interval in milliseconds; 1500 is both the default and a special value that selects
     * the first row.
     */
    long minUpdateTimeMillis = 1500;
    private Toolbar toolbar;
    private ListView listView;
    private int selectedIndex = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_update_time);
        Log.d("jo.MUTActivity", "onCreate()");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        minUpdateTimeMillis = intent.getLongExtra("minupdatetime", 1500);
        Log.i("jo.MUTActivity", "minUpdateTimeMillis: " + minUpdateTimeMillis);

        updateIntervalOptions = new ArrayList();
        updateIntervalOptions.add(2);
        updateIntervalOptions.add(5);
        updateIntervalOptions.add(10);
        updateIntervalOptions.add(20);

        // Chooses the checked row: 1500 ms selects row 0, and an exact match such as 10000 ms
        // selects row 2 (10 s). Any other value leaves selectedIndex at 0.
        for(int index = 0; index < updateIntervalOptions.size(); index ++){
            if( minUpdateTimeMillis == 1500 ) {
                selectedIndex = 0;
                break;
            } else if( minUpdateTimeMillis == updateIntervalOptions.get(index)*1000 ){
                selectedIndex = index;
                break;
            }
        }

        /* adapter */
        ArrayList arrayList = new ArrayList();
        // Labels are built from the same list in order, so the four rows line up with the
        // updateIntervalOptions indexes.
        arrayList.add(updateIntervalOptions.get(0) + " " + getString(R.string.seconds));
        arrayList.add(updateIntervalOptions.get(1) + " " + getString(R.string.seconds));
        arrayList.add(updateIntervalOptions.get(2) + " " + getString(R.string.seconds));
        arrayList.add(updateIntervalOptions.get(3) + " " + getString(R.string.seconds));

        ArrayAdapter arrayAdapter = new ArrayAdapter( this, android.R.layout.simple_list_item_single_choice, arrayList);
        listView = (ListView) findViewById(R.id.mintupdatetime_listview_1);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new MinUpdateTimeItemClickListener(this));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // setItemChecked only marks a row once a choice mode is set, which is why it follows
        // setChoiceMode.
        listView.setSelection(selectedIndex);
        listView.setItemChecked(selectedIndex, true);
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("jo.MUTActivity", "onDestroy()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()){
            // Home is not consumed here, because the method returns false, so the up arrow falls
            // through to the activity's default up handling.
            case android.R.id.home:
                result = false;
                Log.e("jo.MUTActivity", "onOptionsItemSelected() - home");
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
        Log.d("jo.MUTActivity", "onStop()");
    }

}
