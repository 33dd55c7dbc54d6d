/*
 * Shows the stored GPS tracks for one month in a list, with a spinner of month keys above it.
 * onCreate shows a progress dialog and starts a thread running DataListRefreshTask. loadTracks
 * fills dates, dateLabels and tracks from the SimpleDataCenter singleton, and setupSpinner and
 * initListView bind adapters to those same list objects, so those two must run after it. When a
 * result with request code 12 arrives, the month ids and the tracks are reloaded into the existing
 * lists and the adapters are notified. The saved spinner index in shared preferences is reset to
 * -1 in onDestroy.
 */
package com.ex.jo.jogpstracking.track;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;
import com.ex.jo.jogpstracking.track.data.SimpleDateID;
import com.ex.jo.jogpstracking.track.settings.TrackListAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class DataListActivity extends AppCompatActivity {

    private ListView listView;
    private Spinner spinner;
    private AdView adView;

    private Toolbar toolbar;

    /**
     * This is the list TrackListAdapter is built on; onActivityResult clears and refills this same
     * instance so the adapter sees the new rows.
     */
    ArrayList<GpsTracks> tracks = null;
    /**
     * dates and dateLabels share indexes: dateLabels.get(i) is the key of dates.get(i), so a
     * spinner position picks the month at the same index in dates.
     */
    ArrayList<SimpleDateID> dates = null;
    private ArrayList<String> dateLabels = null;

    ProgressDialog progressDialog = null;
    TrackListAdapter trackAdapter;
    /**
     * Read only in initListView, and only if it is non-null by then, to mark a track in the
     * adapter.
     */
    GpsTracks selectedTrack =null;

    private ArrayAdapter spinnerAdapter;

    /**
     * Reset to 0 in onCreate and raised once per deleteTrack call that reaches the store deletion.
     */
    private int deleteCount=0;

    boolean selectFromEdit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_list);

        Log.d("jo.DataListActivity", "onCreate()");

        adView = (AdView)findViewById(R.id.adView2);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = (Spinner)findViewById(R.id.archive_list_spinner);

        deleteCount = 0;

        // The dialog is indeterminate and cannot be cancelled by the user (the last two arguments
        // are true and false).
        progressDialog = ProgressDialog.show(DataListActivity.this, null, getString(R.string.track) + " " + getString(R.string.loading), true, false);
        Log.d("jo.DataListActivity", "onCreate() - c1");

        // Loading runs on a separate thread, so onCreate returns without waiting on the data
        // store.
        Thread thread = new Thread(new DataListRefreshTask(this));
        thread.start();

    } // end onCreate()

    public void loadTracks(){
        int monthCount;

        monthCount = SimpleDataCenter.getInstance().getMonthCount();
        // When the store reports no months, it is initialised before its month ids are read.
        if(monthCount<=0){
            SimpleDataCenter.getInstance().init(this);
        }
        dates = SimpleDataCenter.getInstance().getMonthIds();
        dateLabels = new ArrayList<String>();

        for(int i=0; i<dates.size(); i++){
            dateLabels.add( dates.get(i).getKey() );
        } // end for

        // A new list is created here, so any adapter built on an earlier list will not see these
        // tracks. initListView has to run after this method.
        tracks = new ArrayList<GpsTracks>();

        // Only the first month id is loaded. With an empty dates list, get(0) throws
        // IndexOutOfBoundsException out of this method.
        ArrayList arrayList = SimpleDataCenter.getInstance().getAllDataListMonth(this, dates.get(0).year, dates.get(0).month);
        if(arrayList!=null){
            for(int i=0; i<arrayList.size(); i++){
                tracks.add((GpsTracks)arrayList.get(i));
            } // end for

            try{
                // The tracks are shown in the reverse of the order getAllDataListMonth returns
                // them. A failure here is only logged, and the list stays unreversed.
                Collections.reverse(tracks);
            }catch (Exception e){
                e.printStackTrace();
            }
        } // end if

        Log.i("jo.DataListActivity", "list size: " + tracks.size());

    }

    public void setupSpinner() {
        spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dateLabels);
        spinner.setAdapter(spinnerAdapter);
        // With no labels the spinner is left with no selection.
        if(dateLabels.size()>0) spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new DataListSpinnerListener(this));
    } // end setupSpinner()

    /**
     * Removes only the first list entry whose timestamp string equals the argument. Any exception,
     * for example a null timestamp or trackAdapter not yet created by initListView, is printed and
     * swallowed. If it is thrown inside the loop, the store deletion and the count update are
     * skipped.
     */
    public void deleteTrack(long batchId, String timestamp){
        try{
            for( int i=0; i<tracks.size(); i++) {
                if( tracks.get(i).getTimestamp().compareTo(timestamp)==0 ) {
                    tracks.remove(i);
                    break;
                }
            } // end for i
            // The stored item is deleted even when no entry in the list matched timestamp.
            // deleteCount counts calls, not removed list entries.
            SimpleDataCenter.getInstance().deleteDataItem(batchId, timestamp);
            deleteCount++;
            trackAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    } // end deleteTrack()

    public void initListView() {

        boolean isMiles = false;
        int fDM = -1;
        SharedPreferences sharedPreferences;
        try{
            sharedPreferences = getSharedPreferences("jo.jogpstracking.track", Context.MODE_PRIVATE);
            // Stored as an int: 1 selects miles; the default -1 or any other value leaves isMiles
            // false.
            fDM = sharedPreferences.getInt("isdisplaymiles", -1);
            Log.d("jo.DataListActivity", "initListView() - fDM: "+fDM);
            if(fDM==1){
                isMiles = true;
            }
        }catch (Exception e){e.printStackTrace();}


        // The adapter holds the tracks list reference, so later changes must go into this same
        // list, not a replacement.
        trackAdapter = new TrackListAdapter(this, R.layout.listview_item_track1, isMiles, tracks);
        if(selectedTrack!=null) trackAdapter.setExistingTracks(selectedTrack);
        listView = (ListView)findViewById(R.id.archive_listview_1);
        listView.setAdapter(trackAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDividerHeight(5);
        listView.setOnItemClickListener(new DataListItemClickListener(this));
        listView.setOnItemLongClickListener(new DataListItemLongClickListener(this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("jo.DataListActivity", "onActivityResult() - " + requestCode + ", " + resultCode);

        // resultCode is not checked: any result with request code 12 reloads everything.
        if(requestCode==12){
            try{
                int monthCount;

                monthCount = SimpleDataCenter.getInstance().getMonthCount();
                if(monthCount<=0){
                    SimpleDataCenter.getInstance().init(this);
                }
                dates = SimpleDataCenter.getInstance().getMonthIds();

                if(dateLabels==null) dateLabels = new ArrayList<String>();
                // Cleared and refilled rather than replaced, because spinnerAdapter holds this
                // list instance and would otherwise keep showing the old labels.
                dateLabels.clear();
                for(int i=0; i<dates.size(); i++){
                    dateLabels.add( dates.get(i).getKey() );
                } // end for

                if(spinnerAdapter!=null) spinnerAdapter.notifyDataSetChanged();
                // Index 0 is selected first and then overridden by a valid saved index. For
                // example, a saved 3 with 5 labels selects month 3, while a saved -1 or 7 keeps
                // index 0.
                if(dateLabels.size()>0) spinner.setSelection(0);

                int spi=-1, spIndex = 0; // spIndex is spinnerIndex
                try{
                    SharedPreferences sharedPreferences = getSharedPreferences("jo.jogpstracking.track", Context.MODE_PRIVATE);
                    spi = sharedPreferences.getInt("jo.jogpstracking.track_selected_track_spinner_index", -1);
                    if(spi>=0 && spi<dateLabels.size()) {
                        spIndex = spi;
                        Log.e("jo.DataListActivity", "onActivityResult() - spi " + spi);
                        spinner.setSelection(spIndex);
                    }
                }catch (Exception e){e.printStackTrace();}

                // keep the list instance the adapter already holds
                if(tracks==null) tracks = new ArrayList<GpsTracks>();
                tracks.clear();


                // spIndex indexes dates directly, which matches the spinner position because
                // dateLabels was built from dates in the same order.
                ArrayList arrayList = SimpleDataCenter.getInstance().getAllDataListMonth(this, dates.get(spIndex).year, dates.get(spIndex).month);
                if(arrayList!=null){
                    for(int i=0; i<arrayList.size(); i++){
                        tracks.add((GpsTracks)arrayList.get(i));
                    } // end for

                    // Unlike in loadTracks, this reverse is not guarded on its own; any failure is
                    // caught by the outer try and skips the adapter notification.
                    Collections.reverse(tracks);
                } // end if

                Log.i("jo.DataListActivity", "onActivityResult() - list size: " + tracks.size());

                if(trackAdapter!=null){
                    trackAdapter.notifyDataSetChanged();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    } // end onActivityResult()

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("jo.DataListActivity", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            SharedPreferences sharedPreferences = getSharedPreferences("jo.jogpstracking.track", Context.MODE_PRIVATE);
            SharedPreferences.Editor sedit = sharedPreferences.edit();
            // Writing -1 makes the spi >= 0 check in onActivityResult fail, so a later instance
            // falls back to index 0.
            sedit.putInt("jo.jogpstracking.track_selected_track_spinner_index", -1);
            // commit writes the change synchronously before onDestroy returns.
            sedit.commit();
        }catch (Exception e){e.printStackTrace();}

        Log.e("jo.DataListActivity", "onDestroy()");

    } // end onDestroy()


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()){
            // The toolbar's up arrow is handled like the system back key, and returnValue stays
            // false in this case.
            case android.R.id.home:
                this.onBackPressed();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
        } // end switch()

        return  returnValue;
    } // end onOptionsItemSelected()


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
} // end class
