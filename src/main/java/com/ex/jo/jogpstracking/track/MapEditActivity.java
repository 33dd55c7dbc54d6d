/*
 * Shows a saved or imported GPS track set on a Google map and offers editing actions: paste
 * (merge) another track, remove one track, delete, save under a name, and share. onCreate reads
 * the unit preference and the intent extras, then starts a loader on its own thread behind a
 * progress dialog. onTracksReady fills the summary views through updateTrackInfo, which requests
 * the map; onMapReady then draws polylines and start/end markers through drawPathOnMap. The tracks
 * field is the shared state the track actions read. A paste runs openTrackSelector, then
 * onActivityResult with request code 15, then mergeTracks, which builds a new set and hands it to
 * another loader thread.
 */
package com.ex.jo.jogpstracking.track;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.jo.jogpstracking.track.settings.TrackListAdapter;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;
import com.ex.jo.jogpstracking.track.fragment.MySupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MapEditActivity extends AppCompatActivity 
                               implements OnMapReadyCallback {

    private static int debugCount = 0;

	GoogleMap googleMap;

    private MySupportMapFragment mapFragment;
    
    private AlertDialog alertDialog = null;

    private UiSettings uiSettings;

    /**
     * The loaded track set that the display, map drawing and every menu action work on; it stays
     * null until a loader assigns it, and onTracksReady closes the activity if it is still null.
     */
    GpsTracks tracks = null;

    /**
     * Flat list of every point of every track, rebuilt by drawPathOnMap and read by
     * onClickButtonMapAdjust to fit the camera.
     */
    ArrayList<LatLng> points = null;
    
    /**
     * Markers and polylines currently on the map; drawPathOnMap removes them from the map before
     * drawing again, so a redraw leaves no stale overlays.
     */
    private ArrayList<Marker> startMarkers;
    private ArrayList<Marker> endMarkers;
    
    private ArrayList<Polyline> polylines;

    private Toolbar toolbar;

    LinearLayout layoutTopText;
    private LinearLayout linearLayoutStart;
    private LinearLayout linearLayoutEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow, which onOptionsItemSelected routes to onBackPressed so the save
        // prompt also applies to it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            if (getIntent() != null)
                Log.d("jo.MapEditActivity", "onCreate() - action: " + getIntent().getAction()
                        + ", type: " + getIntent().getType());

        } catch(Exception ie) {
            ie.printStackTrace();
        }

        layoutTopText = (LinearLayout)findViewById(R.id.map_edit_layout_top_text);
        linearLayoutStart = (LinearLayout)findViewById(R.id.map_edit_layout_start);
        linearLayoutEnd = (LinearLayout)findViewById(R.id.map_edit_layout_end);

        linearLayoutStart.setVisibility(View.VISIBLE);
        linearLayoutEnd.setVisibility(View.VISIBLE);

        textViewName = (TextView)findViewById(R.id.map_edit_textview_title);
        durationView = (TextView)findViewById(R.id.map_edit_textview_1);
        durationView.setOnClickListener(new TimeToggleClickListener(this));

        speedView = (TextView)findViewById(R.id.map_edit_textview_3);
        speedView.setOnClickListener(new SpeedToggleClickListener(this));
        distanceView = (TextView)findViewById(R.id.map_edit_textview_2);
        textViewStart = (TextView)findViewById(R.id.map_edit_textview_start);
        textViewEnd = (TextView)findViewById(R.id.map_edit_textview_end);

        // Load the track only when a location permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            SharedPreferences prefs = getSharedPreferences("jo.jogpstracking.track", MODE_PRIVATE);
            // Only the stored value 1 selects miles; a missing key (read as -1) or any other value
            // means metric units.
            int fDM = prefs.getInt("isdisplaymiles", -1);
            Log.d("jo.MapEditActivity", "onCreate() - fDM: " + fDM);
            if(fDM == 1) {
                displayMiles = true;
            } else {
                displayMiles = false;
            }

            // A non-null import path selects the imported-file mode, which changes the menu groups
            // and makes back offer a save.
            mImportKmlPath = this.getIntent().getStringExtra("jo.jogpstracking.track_import_kml_path");

            // These keys are the same ones openTrackSelector sends and onActivityResult reads, so
            // a stored set is identified everywhere by year, month, dept code and id string.
            int year = this.getIntent().getIntExtra("jo.jogpstracking.track_select_track_year", -1);
            int month = this.getIntent().getIntExtra("jo.jogpstracking.track_select_track_month", -1);
            long depCode = this.getIntent().getLongExtra("jo.jogpstracking.track_select_track_dept_code", -1L);
            String timeKey = this.getIntent().getStringExtra("jo.jogpstracking.track_select_tracks_id");

            Log.e("jo.MapEditActivity", "get Extra: " + year + ", " + month + ", " + depCode + ", " + timeKey);

            if(mImportKmlPath == null) {

                // Indeterminate and not cancelable, so the user cannot interact until the dialog
                // is dismissed.
                mProgressDialog = ProgressDialog.show(MapEditActivity.this, null,
                                                      getString(R.string.track)
                                                      + " " + getString(R.string.loading), true, false);

                Log.d("jo.MapEditActivity", "onCreate() - me1");
                // The loader gets the four identifiers read above and runs off the UI thread.
                Thread thread = new Thread(new LoadTrackWithDialogRunnable(MapEditActivity.this,
                        year, month, depCode, timeKey));
                thread.start();

            } else {

                mProgressDialog = ProgressDialog.show(MapEditActivity.this, null,
                                                      getString(R.string.track)
                                                      + " " + getString(R.string.loading), true, false);

                Log.d("jo.MapEditActivity", "onCreate() - me2");
                // In import mode the stored-set identifiers are not passed; this runnable receives
                // only the activity.
                Thread thread = new Thread(new LoadCurrentTrackRunnable(MapEditActivity.this));
                thread.start();

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.map_edit_activity_actions, menu);
    	// Kept so updateTrackInfo can show group 4 later, because tracks may still be null while
    	// the menu is first built.
    	this.optionsMenu = menu;
        try {
        	// Import mode shows group 0 only while the set is unmodified and hides groups 2 to 5;
        	// stored mode hides group 0 and shows groups 1 to 3, plus group 4 only when the set
        	// holds more than one track.
        	if(mImportKmlPath != null) {
            	if(!modified)
            		optionsMenu.setGroupVisible(R.id.edit_menu_group0, true);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group1, true);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group2, false);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group3, false);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group4, false);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group5, false);
        	} else {
            	optionsMenu.setGroupVisible(R.id.edit_menu_group0, false);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group1, true);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group2, true);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group3, true);
            	if(tracks != null && tracks.getTrackCount() > 1)
                	optionsMenu.setGroupVisible(R.id.edit_menu_group4, true);
            	optionsMenu.setGroupVisible(R.id.edit_menu_group5, false);
        	}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
        File file0 = null;
        try {
	        file0 = new File("/sdcard/JGpsTracker/1sdh401edit1");
	        if(file0.exists() && file0.isDirectory()) { 
	        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; unknown ids fall to the default branch, which returns false
        // so the framework can handle them.
        int id = item.getItemId();
        boolean fSet = false;
        switch (id) {

            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_edit_point_marker: {

                break;
            }
            case R.id.action_remove_track: {
                showRemoveTrackDialog();
                break;
            }
            case R.id.action_paste: {

                // The paste is refused when the current set already holds more than 50000 points:
                // 50001 shows the toast, while exactly 50000 still opens the selector.
                int pointCount = tracks.sumTrackSizes(); // Top limit 50000

                Log.d("jo.MapEditActivity", "count points: " + pointCount);
                if(50000 < pointCount) {

                    try {
                        Toast.makeText(MapEditActivity.this,
                                "Too many gps points",
                                Toast.LENGTH_SHORT).show();

                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                // Select track from track list.
                openTrackSelector();
                break;
            }

            case R.id.action_delete: {

            	showDeleteDialog(tracks);
                break;
            }
            case R.id.action_save: {

            	showSaveDialog(false);
                break;
            }
            case R.id.action_share: {

            	showShareDialog(MapEditActivity.this, tracks);
                break;
            }

            default: {
                return fSet;
            }
        }

        return true;
    }

    @Override
	public void onMapReady(GoogleMap map) {

		Log.e("jo.MapEditActivity", "onMapReady()");

        try {
          
            // Kept in a field because the zoom buttons, the adjust button and drawPathOnMap all
            // act on this map.
            googleMap = map;
            // Needs a granted location permission; any exception from this or the listener setup
            // is caught so the path can still be drawn below.
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMapClickListener(new NoOpMapClickListener(MapEditActivity.this));
            googleMap.setOnMyLocationButtonClickListener(new MyLocationButtonListener(MapEditActivity.this));
            
            uiSettings = googleMap.getUiSettings();
            
            if(uiSettings != null ) {

            	uiSettings.setCompassEnabled(true);
            	uiSettings.setMyLocationButtonEnabled(true);
            	// Built-in zoom controls are off; onClickButtonMapZoomPlus and
            	// onClickButtonMapZoomMinus provide zooming instead.
            	uiSettings.setZoomControlsEnabled(false);
            }

        } catch(Exception ie) {
            ie.printStackTrace();
        }

		// The map is requested from updateTrackInfo, so tracks is normally set by now; the check
		// keeps drawPathOnMap from being called without data.
		if(tracks != null)
			drawPathOnMap();
	}

    Menu optionsMenu = null;

    TextView textViewName;
    
    TextView durationView;
    private TextView distanceView;
    TextView speedView;

    public void onClickButtonMapAdjust(View v) {
    	
    	try {
    		
    		Log.e("jo.MapEditActivity", "onClickButtonMapAdjust() - num: " + points.size());
    		
			// A single point cannot form bounds with area, so the camera only pans to it.
			if(points.size() == 1) {

				googleMap.animateCamera(CameraUpdateFactory.newLatLng(points.get(0)));

			} else {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				for (int i = 0; i < points.size(); i++) {

					builder.include(points.get(i));
				}

				// Keeps the track 150 pixels from the map edges.
				int padding = 150;

				LatLngBounds bounds = builder.build();
	
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				googleMap.animateCamera(cu);
				
				CameraPosition cameraPosition = googleMap.getCameraPosition();
				// Caps close zoom at 18: the current zoom is truncated to an int, so 19.4 becomes
				// 19, which is above 18 and moves the camera to zoom 18.
				int zoomLevel = (int)cameraPosition.zoom;
				if(zoomLevel > 18) {
					googleMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
				}
			}
    	} catch(Exception ie) {
    		ie.printStackTrace();
    	}

    }
    
    public void onClickButtonMapZoomMinus(View v) {
    	
    	Log.d("jo.MapEditActivity", "onClickButtonMapZoomMinus()");
    	
    	try {
			
    		int zoomLevel;
			CameraPosition cameraPosition = googleMap.getCameraPosition();
			
			// The current zoom is truncated before stepping: from 15.7, minus goes to 14 and plus
			// to 16.
			zoomLevel = (int)cameraPosition.zoom;
			zoomLevel--;
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
			
    	} catch(Exception ie) {
    		ie.printStackTrace();
    	}

    }
    
    public void onClickButtonMapZoomPlus(View v) {
    	
    	Log.d("jo.MapEditActivity", "onClickButtonMapZoomPlus()");

    	try {
			
    		int zoomLevel;
			CameraPosition cameraPosition = googleMap.getCameraPosition();
			
			zoomLevel = (int)cameraPosition.zoom;
			zoomLevel++;
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
			
    	} catch(Exception ie) {
    		ie.printStackTrace();
    	}

    }

    public void openTrackSelector() {

        Intent intent;
        intent = new Intent(this, DataListActivity.class);
        intent.putExtra("jo.jogpstracking.track_select_from_edit_activity", true);
        // Sends the identity of the current set so the list can relate the pick to it; the request
        // code 15 is the one onActivityResult matches.
        intent.putExtra("jo.jogpstracking.track_select_tracks_id", tracks.getTimestamp());
        intent.putExtra("jo.jogpstracking.track_select_track_dept_code", tracks.getSequenceNumber());
        intent.putExtra("jo.jogpstracking.track_select_track_year", tracks.getDateId().year);
        intent.putExtra("jo.jogpstracking.track_select_track_month", tracks.getDateId().month);
        startActivityForResult(intent, 15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("jo.MapEditActivity", "onActivityResult() - " + requestCode + ", " + resultCode);
        try {
            if (requestCode == 15) {

                // Only the presence of data is tested, not resultCode; the extras identify the
                // picked set, which SimpleDataCenter looks up.
                if (data != null) {  // Copied track.

                    int year, month;
                    String key;
                    long dkey;

                    year = data.getIntExtra("jo.jogpstracking.track_select_track_year", -1);
                    month = data.getIntExtra("jo.jogpstracking.track_select_track_month", -1);
                    dkey = data.getLongExtra("jo.jogpstracking.track_select_track_dept_code", -1L);
                    key = data.getStringExtra("jo.jogpstracking.track_select_tracks_id");
                    GpsTracks pickedTracks = (GpsTracks)SimpleDataCenter.getInstance()
                            .getDataListItem(MapEditActivity.this, year, month, dkey,key);

                    // Compares the start key of every current track with each picked track's start
                    // key; the first equal pair sets check and stops both loops. Example: current
                    // keys {a, b} and picked {c, b} give check true, so nothing is merged and a
                    // toast is shown.
                    boolean check = false;
                    for(int j = 0; j< tracks.getTrackCount(); j++) {

                        GpsTrackData track = tracks.getTrack(j);
                        for(int k = 0; k<pickedTracks.getTrackCount(); k++) {

                            if(track.getStartKey().compareTo(pickedTracks.getTrack(k).getStartKey()) == 0) {
                                check = true;
                                Log.d("jo.MapEditActivity", "pasteTrack() - checkOverlap");
                                break;
                            }

                        }

                        if(check)
                            break;

                    }

                    Log.d("jo.MapEditActivity", "pasteTrack() - check: " + check);
                    if (!check) {
                        try {

                            // Exceptions from the merge are caught here so the overlap toast logic
                            // below still runs.
                            mergeTracks(pickedTracks);

                        } catch(Exception ie) {
                            ie.printStackTrace();
                        }
                    }

                    if(check) { // Overlap check..
                        Toast.makeText(MapEditActivity.this,
                                "overlapping data",
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }

        } catch(Exception ie) {
            ie.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // An unmodified import that holds at least one track prompts for a name instead of
        // leaving; the true argument tells the dialog listeners this came from back.
        if(mImportKmlPath != null && !modified
                && tracks != null && tracks.getTrackCount() > 0) {
            showSaveDialog(true);
        } else {
            super.onBackPressed();
        }
    }

    private TextView textViewStart;
    private TextView textViewEnd;
    
    /**
     * Set elsewhere once the set has been changed; while false in import mode, back asks to save
     * and menu group 0 is shown.
     */
    boolean modified = false;
    
    String mImportKmlPath = null;
    boolean displayMiles = false;

	/**
	 * Requires tracks to be non-null, since it is dereferenced at once. Fills title, duration,
	 * distance, speed and the start and end boxes, then requests the map the first time it runs.
	 */
	public void updateTrackInfo() {
        String str;
        
        totalTime = tracks.getDuration();
        // Distance is truncated to whole meters; every unit shown below derives from this int.
        distanceMeters = (int) tracks.getDistance();

        textViewName.setText(tracks.getTitle());
        
        if(totalTime <= 0L)
            durationView.setText("-");
        else
            durationView.setText(TrackUtil.formatDuration(totalTime));
        
        // Zero meters shows "-". In miles, 2500 m gives 8202 ft, which is at least 5280, so
        // 8202/5280 = 1.5534 is cut to three decimals and shown as 1.553 mi.
        if(distanceMeters == 0)
        	distanceView.setText("-");
        else {
        	if(displayMiles) {
        		
		    	int distanceFeet = (int)(distanceMeters * 3.28084);
		    	if(distanceFeet < 5280) {
		    		
		    		distanceView.setText(distanceFeet + " ft");

		    	} else {
		    		
			    	distanceView.setText((int)(((double)distanceFeet/5280) * 1000)/1000.0 + " mi");
		    	}
        		
        	} else {
        		
		    	// Metric: under 1000 m is shown in meters, otherwise divided by 1000.0, so 2500 m
		    	// shows 2.5 km.
		    	if(distanceMeters < 1000) {
		    		
		    		distanceView.setText(distanceMeters + " m");

		    	} else {
		    		
			    	distanceView.setText((distanceMeters/1000.0) + " km");
		    	}
        	}
        }

        speedView.setText("-");
    	
    	// Average speed from distance and duration
    	long duration = tracks.getDuration();
    	// Speed keeps "-" unless both distance and duration are positive. Duration is divided by
    	// 1000 into seconds, so a duration under 1000 becomes 0 and also leaves "-".
    	if(distanceMeters > 0 && duration > 0) {
    		
    		duration /= 1000;
    		if(duration > 0) {
    	        // Example: 3000 m over 1200 s is 2.5 m/s, which is 9.0 km/h, or 5.59235 mph cut to
    	        // 5.59. A speed whose hundredths truncate to 0 keeps "-".
    	        double speed = (double)distanceMeters / duration;
    	        if(displayMiles) {
    	        	
    	        	speed *= 2.23694; // m/s to mph
    	        	if((int)(speed * 100) > 0) {
    	        		averageSpeed = (int)(speed * 100) / 100.0;
    	            	speedView.setText(averageSpeed + " mph");
    	        	}
    	        		
    	        } else {
    	        	
    	        	speed *= 3.6; // m/s to km/h
    	        	if((int)(speed * 100) > 0) {
    	        		averageSpeed = (int)(speed * 100) / 100.0;
    	            	speedView.setText(averageSpeed + " km/h");
    	        	}

    	        }
	            
    		}
    		
    	}
        
        StringBuilder sb = new StringBuilder();
        try {
            str = tracks.getStartLabel(); 
            if(str != null) {
            	// An empty start label or one holding only a newline counts as no label, so the
            	// box can still be hidden.
            	if(str.compareTo("") == 0 || str.compareTo("\n") == 0)
            		str = null;
            }
	        
	        if(str != null) {
	        	sb.append(str);
	        	if(tracks.getTrackCount() > 0)
	        		Log.e("jo.MapEditActivity", "STARTADDR: " + str + ", " + tracks.getTrack(0).getStartLabel());
	        }

            // The formatted start bucket follows the label on a new line; the newline is added
            // only when a label exists.
            if (tracks.getStartTime() > 0L) {

                if (str != null)
                    sb.append("\n");

                sb.append(TrackUtil.formatTimeLabel(tracks.getStartBucket()));
            }

	        textViewStart.setText(sb.toString());

	        // The start box is hidden when there is neither a label nor a start time; any
	        // exception here also hides it.
	        if( str != null ||
	            tracks.getStartTime() > 0L) {
	        	linearLayoutStart.setVisibility(View.VISIBLE);
	        } else {
	        	linearLayoutStart.setVisibility(View.GONE);
	        }
            
        } catch(Exception ie) {
            ie.printStackTrace();
            linearLayoutStart.setVisibility(View.GONE);
        }

        sb = new StringBuilder();
        // The end box follows the same pattern but only tests the label for null, so an empty end
        // label still keeps the box visible.
        if(tracks.getEndLabel() != null) {
        	sb.append(tracks.getEndLabel());
        }

        if (tracks.getEndTime() > 0L) {
            if (tracks.getEndLabel() != null)
                sb.append("\n");

            sb.append(TrackUtil.formatTimeLabel(tracks.getEndBucket()));
        }

        textViewEnd.setText(sb.toString());

        if(tracks.getEndLabel() != null ||
           tracks.getEndTime() > 0L) {
        	linearLayoutEnd.setVisibility(View.VISIBLE);
        } else {
        	linearLayoutEnd.setVisibility(View.GONE);
        }

        // The map is requested once; later calls reuse the fragment, and the repeat drawing is
        // done by drawPathOnMap.
        if(mapFragment == null) {
        	mapFragment = ((MySupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map_edit_map));
            mapFragment.getMapAsync(this);
        }
        
        try {
			// Shows group 4 once more than one track is loaded, in case the menu was built before
			// tracks existed.
			if(tracks != null && tracks.getTrackCount() > 1) {
			    if(optionsMenu != null)
			    	optionsMenu.setGroupVisible(R.id.edit_menu_group4, true);
			}
        } catch(Exception ie) {
        	ie.printStackTrace();
        }
        
	}
	
	/**
	 * Needs googleMap and tracks to be set. Rebuilds points, clears the old markers, centers on
	 * the first point at zoom 15, and draws either one line for a single track or one line per
	 * track.
	 */
	public void drawPathOnMap() {
        GpsTrackData track;
        Marker m;
        
        Log.e("jo.MapEditActivity", "drawPathOnMap() - " + tracks.getTrackCount());
        
        int i, j;
                
        // Concatenates the points of all tracks in track order; this list feeds both the
        // single-track polyline and the adjust button.
        points = new ArrayList();
        for (i = 0; i < tracks.getTrackCount(); i++) {

            track = tracks.getTrack(i);
            for (j = 0; j < track.getPointCount(); j++) {

                points.add(new LatLng(track.getPoint(j).getLatitude(),
                		track.getPoint(j).getLongitude()));
            }
        }

        // Hide all markers
        if(startMarkers == null)
        	startMarkers = new ArrayList();
        for(i = 0; i < startMarkers.size(); i++)
        	if(startMarkers.get(i) != null)
        		startMarkers.get(i).remove();
        startMarkers.clear();

        if(endMarkers == null)
        	endMarkers = new ArrayList();
        for(i = 0; i < endMarkers.size(); i++)
        	if(endMarkers.get(i) != null)
        		endMarkers.get(i).remove();
        endMarkers.clear();
        
        // With no points there is nothing to center on, so it returns after clearing the markers
        // and before the polyline step.
        if(points.size() == 0) {
        	Log.e("jo.MapEditActivity", "drawPathOnMap() - point size: " + points.size());
        	
        	return;
        }

        LatLng latLng = 
        new LatLng((points.get(0)).latitude, (points.get(0)).longitude);
        
        // Zoom is set before centering so the first point ends up at zoom 15 in the middle of the
        // view.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        
        if(polylines == null)
        	polylines = new ArrayList();
        // Old lines are removed from the map here; each branch below clears the list before adding
        // new lines.
        for (i = 0; i < polylines.size(); i++)
        	polylines.get(i).remove();

		try {
            // One track: a single red 12-pixel line through all points, with a start marker at the
            // first point and an end marker at the last.
            if (tracks.getTrackCount() == 1) {

				PolylineOptions options = new PolylineOptions();
            	options.color(MainActivity.lineRedColor);
                options.width(12.0f);

                Polyline p = googleMap.addPolyline(options);
				polylines.clear();
				polylines.add(p);
				p.setPoints(points);

                m =
                        googleMap.addMarker(
                                MainActivity.createStartMarkerOptions()
                                        .position(latLng));
                startMarkers.add(m);
                
                latLng =
                        new LatLng((points.get(points.size() - 1)).latitude,
                                (points.get(points.size() - 1)).longitude);
                
                m =
                        googleMap.addMarker(
                                MainActivity.createEndMarkerOptions()
                                        .position(latLng));
                endMarkers.add(m);

            } else {

                // Several tracks: each non-empty track gets its own line and its own start and end
                // markers, so gaps between tracks are not joined.
                polylines.clear();

                ArrayList<LatLng> subPoints = null;
                for (i = 0; i < tracks.getTrackCount(); i++) {

                    track = tracks.getTrack(i);
                    // A track without points gets no line or markers, and the next track is drawn.
                    if (track.getPointCount() == 0)
                        continue;
                    latLng =
                        new LatLng(track.getPoint(0).getLatitude(), track.getPoint(0).getLongitude());

                    m =
                        googleMap.addMarker(
                                    MainActivity.createStartMarkerOptions()
                                            .position(latLng));
                    startMarkers.add(m);

                    latLng =
                        new LatLng(track.getPoint(track.getPointCount() - 1).getLatitude(),
                                   track.getPoint(track.getPointCount() - 1).getLongitude());

                    m =
                        googleMap.addMarker(
                                    MainActivity.createEndMarkerOptions()
                                            .position(latLng));
                    endMarkers.add(m);

                	subPoints = new ArrayList<LatLng>();

                    for (j = 0; j < track.getPointCount(); j++) {

                        subPoints.add(new LatLng(track.getPoint(j).getLatitude(),
                        			  track.getPoint(j).getLongitude()));
                    }

                    PolylineOptions options = new PolylineOptions();
                    options.color(MainActivity.lineRedColor);
                    options.width(12.0f);

                    // One polyline per track
                    Polyline p = googleMap.addPolyline(options);
                    polylines.add(p);
                    p.setPoints(subPoints);
                }

                Log.d("jo.MapEditActivity", "Polyline: " + polylines.size());

            }

        } catch(Exception ie) {
        	ie.printStackTrace();
        }

        // Runs after the overlays are added, on a new thread rather than the UI thread.
        new Thread(new PathDrawnRunnable(MapEditActivity.this)).start();
	       
        Log.e("jo.MapEditActivity", "drawPathOnMap() - end");
        
	}
	
	public void showShareDialog(Context context, GpsTracks track) {
	
        try {
            AlertDialog.Builder builder;

            String[] items;

            // Two share choices; the listener receives the chosen index along with the track set
            // and the context.
            items = new String[]{"- " + context.getString(R.string.track_popup_share_option1),
                                 "- " + context.getString(R.string.track_popup_share_option2)};
            builder = new AlertDialog.Builder(context);
            builder.setTitle(MapEditActivity.this.getString(R.string.share));
            builder.setItems(items,
                             new ShareTrackDialogListener(MapEditActivity.this, track, context));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setOnCancelListener(new NoOpCancelListener(MapEditActivity.this));
            builder.show();
        } catch(Exception ie) {
            ie.printStackTrace();
        }
	
	}
	
	/**
	 * Year and month come from the current tracks and stay 0 when it has no date id, while dept
	 * code and key come from the st argument; these four identify the set the OK listener acts on.
	 */
	public void showDeleteDialog(GpsTracks st) {
        int year = 0, month = 0;
        if(tracks.getDateId() != null) {
            year = tracks.getDateId().year;
            month = tracks.getDateId().month;
        }

        long deptCode = st.getSequenceNumber();
        String key = st.getTimestamp();

        try {

            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete_track));
            // The message shows savedName, which is null until something assigns it.
            builder.setMessage(savedName);
            builder.setOnCancelListener(new NoOpMapEditCancelListener(MapEditActivity.this));
            builder.setPositiveButton(android.R.string.ok,
                                      new SelectTrackClickListener(MapEditActivity.this,
                                                                   year, month, deptCode, key));
            builder.setNegativeButton(android.R.string.no, new NoOpDialogClickListener(MapEditActivity.this));
            builder.show();

        } catch(Exception ie) {
            ie.printStackTrace();
        }
    }

	/**
	 * fBack is true when called from back; it is passed to every listener and also decides whether
	 * the keyboard opens.
	 */
	public void showSaveDialog(boolean fBack) {
        try {
                // This local builder hides the alertDialog field inside this method.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                
                alertDialog.setTitle(this.getString(R.string.track_name));

                // Prefilled with the current title so OK keeps the name unless the user edits it.
                final EditText nameEditText = new EditText(this);
                
                nameEditText.setX(20.0f);
                if (this.tracks != null) {
                    nameEditText.setText(this.tracks.getTitle());
                }

                alertDialog.setView(nameEditText);
                
                alertDialog.setPositiveButton(android.R.string.ok,
                		new MapEditSaveDialogListener(MapEditActivity.this, nameEditText, fBack));
                alertDialog.setNegativeButton(android.R.string.no,
                                              new MapEditPositiveCloseListener(MapEditActivity.this, fBack));
                alertDialog.setOnCancelListener(new MapEditCancelCloseListener(MapEditActivity.this, fBack));
                
                final AlertDialog alert = alertDialog.create();
                try {
					// The keyboard opens at once only when the user chose save from the menu, not
					// on the back prompt.
					if(!fBack) {
						alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					}
                } catch(Exception ie) {
                	ie.printStackTrace();
                }
                
				// Nothing is shown for a null or empty set, so in that case the dialog never
				// appears.
				if(this.tracks != null && this.tracks.getTrackCount() > 0)
					alert.show();

        } catch(Exception ie) {
            ie.printStackTrace();
        }
	}

    /**
     * With no set loaded the activity closes; otherwise the views are filled and tapping the title
     * is handled by MapEditButtonListener.
     */
    final void onTracksReady() {
        if(tracks == null) {
        	finish();
        } else {
	        updateTrackInfo();

        	textViewName.setOnClickListener(new MapEditButtonListener(MapEditActivity.this));
        }
    }
	
    ProgressDialog mProgressDialog = null;

    double averageSpeed = 0.0;

    int distanceMeters = 0;
    long totalTime = 0;
    
    String savedName = null;
    
    /**
     * One single-track set per track of the current set, in reverse order, as listed in the remove
     * dialog.
     */
    ArrayList<GpsTracks> splitTracks;

    public void showRemoveTrackDialog() {

        // With one track or none there is nothing to pick, so no dialog appears.
        if(tracks.getTrackCount() > 1) {
            splitTracks = new ArrayList();
            for (int i = 0; i < tracks.getTrackCount(); i++) {
                // Each wrapper carries the track's name as title, its note as label when one
                // exists, and its calendar, so the list adapter can show them.
                GpsTracks tt = new GpsTracks();

                tt.addTrack(tracks.getTrack(i));
                tt.setTitle(tracks.getTrack(i).getName());
                if(tracks.getTrack(i).getNote() != null) {
                    tt.setLabel(tracks.getTrack(i).getNote());
                }

                tt.calendar =
                    tracks.getTrack(i).calendar;
                splitTracks.add(tt);
            }

            Log.i("jo.MapEditActivity", "list size: " + splitTracks.size());

            try {
                // Reversed so the last track is listed first: tracks A, B, C appear as C, B, A,
                // and list position 0 is the last track.
                Collections.reverse(splitTracks);
            } catch(Exception ie) {
                ie.printStackTrace();
            }

            AlertDialog.Builder builder;

            boolean fIsDisplayMiles = false;
            try {
                // Reads the unit flag again with the same rule as onCreate: only 1 means miles.
                SharedPreferences prefs = this.getSharedPreferences("jo.jogpstracking.track", MODE_PRIVATE);

                int fDM = prefs.getInt("isdisplaymiles", -1);
                Log.d("jo.MapEditActivity", "removeTrack() - fDM: " + fDM);

                if(fDM == 1) {

                    fIsDisplayMiles = true;
                } else {
                    fIsDisplayMiles = false;
                }

            } catch(Exception ie) {
                ie.printStackTrace();
                fIsDisplayMiles = false;
            }

            TrackListAdapter adapter = null;

            adapter =
                new TrackListAdapter(this,
                                     R.layout.listview_item_track1,
                                     fIsDisplayMiles, splitTracks);

            builder = new AlertDialog.Builder(this)
                    .setAdapter(adapter,
                                new RemoveTrackClickListener(MapEditActivity.this));
            builder.setTitle(this.getString(R.string.select));
            builder.setNegativeButton(this.getString(android.R.string.cancel),
                                      new DismissDialogClickListener(MapEditActivity.this));

            Dialog dialog = builder.create();
            // The dialog cannot be dismissed by a touch outside or by back; the user must pick a
            // track or press cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

    }
    
    /**
     * Builds a new set from copies of the current tracks followed by copies of the picked ones; a
     * null argument does nothing. The title gets a trailing "*", and the result is passed to a
     * background runnable behind a saving dialog.
     */
    public void mergeTracks(GpsTracks readedTracks) {
    	
        if(readedTracks != null) {
            
        	GpsTracks newTracks = new GpsTracks();
        	
        	newTracks.setTitle(tracks.getTitle() + "*");

        	if(tracks.getLabel() != null)
                newTracks.setLabel(tracks.getLabel());
        	
            for (int i = 0; i < tracks.getTrackCount(); i++) {
            	
                newTracks.addTrack(new GpsTrackData(tracks.getTrack(i)));
            }


            // A start or end label is cleared when the matching time is not positive, so no label
            // is kept without a time.
            if(newTracks.getStartTime() <= 0L)
                newTracks.setStartLabel(null);
            if(newTracks.getEndTime() <= 0L)
                newTracks.setEndLabel(null);

            for (int i = 0; i < readedTracks.getTrackCount(); i++) {
            	
                newTracks.addTrack(new GpsTrackData(readedTracks.getTrack(i)));
            }
            
            // Keep the earliest start and the latest end of both.
            if(tracks.getStartTime() > 0 && readedTracks.getStartTime() > 0) {
            	long startTime, startBucket;
            	startTime = tracks.getStartTime();
            	startBucket = tracks.getStartBucket();
            	if(startTime > readedTracks.getStartTime()) {
            		startTime = readedTracks.getStartTime();
            		startBucket = readedTracks.getStartBucket();
            	}
            	newTracks.setStartTime(startTime);
            	newTracks.setStartBucket(startBucket);
            }

            if(tracks.getEndTime() > 0 && readedTracks.getEndTime() > 0) {
                long endTime, endBucket;
                endTime = tracks.getEndTime();
                endBucket = tracks.getEndBucket();
                if(endTime < readedTracks.getEndTime()) {
                    endTime = readedTracks.getEndTime();
                    endBucket = readedTracks.getEndBucket();
                }
                newTracks.setEndTime(endTime);
                newTracks.setEndBucket(endBucket);
            }
            
            Log.d("jo.MapEditActivity", "mergeTracksToNew()..");

            if(newTracks != null && newTracks.getTrackCount() > 0) {
                // Not cancelable, so no further edit can start while the merged set is handed to
                // LoadTrackRunnable.
                mProgressDialog = ProgressDialog.show(MapEditActivity.this, null,
                                            getString(R.string.dialog_text_track_saving), true, false);
                Thread thread = new Thread(new LoadTrackRunnable(MapEditActivity.this, newTracks));
                thread.start();			    			
            }

            Log.d("jo.MapEditActivity", "mergeTracksToNew() - end");
                
        }
    }
}
