/*
 * Records a GPS track in a started service. onCreate reads the settings, replays any records left
 * in rec.gps into a fresh GpsTrackData, requests location updates, builds an ongoing notification,
 * registers a receiver for settings and refresh broadcasts, and starts a one-off
 * LocationBroadcastTask. Each location callback then hands the fix to a LocationUpdateTask on its
 * own thread. Track data, the location manager, the provider and the notification are kept in
 * static fields, so activities and helper tasks reach them through static methods without binding.
 * onDestroy undoes all of this and deletes rec.gps.
 */
package com.ex.jo.jogpstracking.track.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ex.jo.jogpstracking.track.MainActivity;
import com.ex.jo.jogpstracking.track.R;
import com.ex.jo.jogpstracking.track.TrackUtil;
import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.google.android.gms.maps.model.LatLng;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class JoGpsTrackerService extends Service implements
		GpsStatus.Listener, LocationListener {
	/**
	 * Static so that LocationBroadcastTask and getLastLocation can use it. It stays null until
	 * requestLocationUpdates runs with a location permission, and onDestroy sets it back to null
	 * when a permission is held.
	 */
	static LocationManager locationManager;
	/**
	 * The track being recorded. It is created anew in each onCreate and is set to null by
	 * clearGpsPointList, so getTrackData can return null.
	 */
	static GpsTrackData trackData;
	/**
	 * Map coordinates added alongside each replayed track point. getLatLngPoints returns this raw
	 * list typed as ArrayList<LatLng>.
	 */
	static ArrayList latLngPoints;

	/**
	 * Set true in onCreate and false in onDestroy. onLocationChanged and LocationBroadcastTask
	 * check it, so work that arrives after the service has ended is dropped.
	 */
	public static boolean isRunning = false;

	public static boolean locationProcessing = false;
	/**
	 * Chooses between the wait title and the tracking title in updateNotificationText.
	 */
	public static boolean waitingForFix = true;
	public static boolean stopped = true;

	/**
	 * Loaded from preferences in onCreate. When it is true, the notification is still built but is
	 * not posted.
	 */
	static boolean disableNotiBar = false;

	/**
	 * The provider that requestLocationUpdates chose last: network in record mode 1, otherwise
	 * gps. getLastLocation and LocationBroadcastTask read their fix from it.
	 */
	static String provider = "gps";
	private static final Object syncLock = new Object();
	/**
	 * The last position and speed, written by LocationBroadcastTask.
	 */
	static double latitude = 0.0D;
	static double longitude = 0.0D;
	static float speed = 0.0F;

	public static int NOTIFICATION_ID = 401456;
	private static NotificationManager notificationManager = null;
	private static Notification notification = null;
	/**
	 * Wall-clock milliseconds of the last location callback or of the last update request.
	 */
	private static long lastUpdateTime = 0L;
	static long idleTime = 0L;
	/**
	 * Start of the track: the first replayed point's time, or the creation time when nothing was
	 * replayed. onDestroy sets it to zero.
	 */
	private static long startTime = 0L;

	private PendingIntent contentPendingIntent;

	ArrayList<GpsPointData> pendingPoints;
	/**
	 * Comes from the preference settings_record_value_index. A value of 1 switches
	 * requestLocationUpdates to the network provider.
	 */
	private int recordMode = 0;
	/**
	 * Minimum GPS update interval in milliseconds, 1500 by default. Record mode 1 overwrites it
	 * with 8000.
	 */
	long minUpdateTime = 1500L;
	String address = null;

	private NotificationCompat.Builder notificationBuilder = null;

	int pendingCount = 0;

	int fixRetries = 0;
	int restartRetries = 0;

	/**
	 * rec.gps in the app's private kml directory. onCreate reads its records back with readUTF, so
	 * each record must have been written with writeUTF.
	 */
	File recFile = null;
	RandomAccessFile recStream = null;
	File debugFile = null;
	RandomAccessFile debugStream = null;

	public JoGpsTrackerService() {
        Log.e("jo.JoGpsTrackerService", "JoGpsTrackerService()");
	}

	@Override
	public int onStartCommand(Intent intent, int startCode, int arg) {
        Log.e("jo.JoGpsTrackerService",
				"onStartCommand() - " + startCode + ", " + arg);
		return super.onStartCommand(intent, startCode, arg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("jo.JoGpsTrackerService", "onBind()");
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onRebind(Intent intent) {
		Log.e("jo.JoGpsTrackerService", "onRebind()");
		super.onRebind(intent);
	}

	/**
	 * Registered in onCreate for the settings and location refresh actions, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver commandReceiver = new SettingsReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("jo.JoGpsTrackerService", "onCreate()");

		isRunning = true;

		// If reading preferences fails, the field defaults stay in place: record mode 0, a 1500 ms
		// interval, and the notification bar enabled.
		try {
			SharedPreferences preferences = getSharedPreferences(
					"jo.jogpstracking.track", Context.MODE_PRIVATE);
			this.recordMode = preferences.getInt("settings_record_value_index", 0);
			this.minUpdateTime = preferences.getLong(
                    "minupdatetime", 1500L);
			this.disableNotiBar = preferences.getBoolean(
					"isdisablenotibar", false);
			Log.e("jo.JoGpsTrackerService",
					"SharedPreferences get factor: " + this.recordMode + ", "
							+ (this.minUpdateTime / 1000L) + ", "
							+ this.disableNotiBar);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each creation starts a new track labelled with the current time; points from an
		// interrupted run are added to it below.
		trackData = new GpsTrackData(TrackUtil.currentTimeLabel(null));
		try {
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();

			Log.d("jo.JoGpsTrackerService", "onCreate() - TZ: "
					+ tz.getDisplayName(Locale.US) + ", " + tz.getRawOffset()
					+ ", " + tz.getDSTSavings());
			// The zone's display name and its raw UTC offset in milliseconds go into the end date
			// key and start id fields; for example, a zone at UTC+9 stores 32400000.
			trackData.setEndDateKey(tz.getDisplayName(Locale.US));
			trackData.setStartId(tz.getRawOffset());
		} catch (Exception te) {
			te.printStackTrace();
		}

		latLngPoints = new ArrayList();
		this.pendingPoints = new ArrayList();

		fixRetries = 2;
		restartRetries = 2;

		try {
			debugFile = null;
			debugStream = null;

			// debug output is only written when this directory exists
			File dirHome = new File("/sdcard/JGpsTracker/1sdh401debug1");
			if (dirHome.exists() && dirHome.isDirectory()) {
				String cItem;
				cItem = TrackUtil.currentTimeLabel(null);

				debugFile = new File("/sdcard/JGpsTracker/1sdh401debug1/", "d"
						+ "_" + cItem + ".txt");
				debugFile.createNewFile();

				debugStream = new RandomAccessFile(debugFile, "rw");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((debugFile != null) && (debugStream != null)) {
			Log.e("jo.JoGpsTrackerService",
					"onCreate() - [DEBUG MODE] Check Complete");
		} else {
			Log.e("jo.JoGpsTrackerService", "onCreate() - [N D M]");
		}

		try {
			// getDir creates the private kml directory when it does not exist yet.
			File dirHome = getDir("kml", Context.MODE_PRIVATE);
			recFile = new File(dirHome, "rec.gps");
		} catch (Exception fe) {
			fe.printStackTrace();
		}

		try {
			// rec.gps is deleted in onDestroy or once the main screen has read it, so a file found
			// here belongs to a run that ended without either. Its records are replayed so the
			// restarted service continues the same track.
			if (recFile.exists()) { // rec.gps가 존재하면
				Log.d("jo.JoGpsTrackerService", "onCreate()r1");

				// The stream stays open for the rest of the service's life. After a full replay
				// its position sits at the end of the file, so anything written later is appended
				// after the restored records.
				this.recStream = new RandomAccessFile(this.recFile, "rw");
				this.recStream.seek(0L);

				// When the debug directory exists, every restored record is also copied to
				// recTemp.gps.txt, which is recreated empty first.
				RandomAccessFile rafText = null;
				File debugRecText = null;
				File dirHome = new File("/sdcard/JGpsTracker/1sdh401debug1");
				if (dirHome.exists() && dirHome.isDirectory()) {
					debugRecText = new File("/sdcard/JGpsTracker/",
							"recTemp.gps.txt");
					if (debugRecText.exists()) {
						debugRecText.delete();
					}
					debugRecText.createNewFile();

					rafText = new RandomAccessFile(debugRecText, "rw");
				}

				// gps가 존재하는 동안 읽어라(?)
				GpsPointData gpsPointData;
				String readLine = null;
				String[] gpsPointStrings;
				String addrStr = "";

				try {
					while (true) {
						// The loop ends when readUTF reaches the end of the file and throws
						// EOFException, which is caught below.
						readLine = this.recStream.readUTF();
						if (readLine == null)
							break;

						if (rafText != null) {
							rafText.writeUTF(readLine);
						}

						// Fields are separated by "/": 1 time, 2 latitude, 3 longitude, 4 speed, 5
						// accuracy, 6 altitude, and an optional 7 start address. A malformed record
						// throws, which stops the replay but keeps the points read before it.
						gpsPointStrings = readLine.split("/");

						long time = Long.parseLong(gpsPointStrings[1]);
						double latitude = Double
								.parseDouble(gpsPointStrings[2]);
						double longitude = Double
								.parseDouble(gpsPointStrings[3]);
						float speed = Float.parseFloat(gpsPointStrings[4]);
						float accuracy = Float.parseFloat(gpsPointStrings[5]);
						double altitude = Double.parseDouble(gpsPointStrings[6]);

						gpsPointData = new GpsPointData(latitude, longitude);

						// The start address is taken only from the first restored record, and only
						// when it is neither empty nor the text null.
						if ((this.trackData.getPointCount() == 0) && (gpsPointStrings.length > 7)) {
							addrStr = gpsPointStrings[7];
							if ((addrStr != null)
									&& (addrStr.compareTo("") != 0)
									&& (addrStr.compareTo("null") != 0)) {
								trackData.setStartLabel(addrStr);

								Log.d("jo.JoGpsTrackerService", "jo.startAddr."
										+ "(" + addrStr + ")");
							}

							Log.d("jo.JoGpsTrackerService",
									"randomAccessFile addrStr: " + addrStr);
						}

						gpsPointData.setTime(time);
						gpsPointData.setSpeed(speed);
						gpsPointData.setAccuracy(accuracy);
						gpsPointData.setAltitude(altitude);
						trackData.addPoint(gpsPointData);
						latLngPoints.add(new LatLng(latitude, longitude));
					}
				} catch (EOFException eofe) {
					Log.d("jo.JoGpsTrackerService",
							"onCreate() - randomAccessFile EOF");
				} catch (Exception re) {
					re.printStackTrace();
				}

				// A restored track keeps its original start time, so the elapsed time carries on
				// from the interrupted run.
				if (trackData.getPointCount() > 0) {
					startTime = trackData.getStartTime();
				}

				Log.d("jo.JoGpsTrackerService",
						"onCreate()r1 - " + trackData.getPointCount());

				if(rafText != null) {
					rafText.close();
				}
			} else { // rec.gps가 존재하지 않으면, 새로 만개
				Log.d("jo.JoGpsTrackerService", "onCreate()r2");
				// With no leftover file, an empty rec.gps is created and opened at position 0.
				this.recFile.createNewFile();
				this.recStream = new RandomAccessFile(this.recFile, "rw");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestLocationUpdates();

		// Only a run with no restored points starts its clock now. Because startTime is static,
		// onDestroy zeroes it so that the next creation does not reuse it.
		if (startTime <= 0)
			startTime = System.currentTimeMillis();

		// Tapping the notification opens MainActivity in a new task, or brings its existing task
		// to the front.
		Intent launchMain = new Intent(this, MainActivity.class);
		launchMain.setPackage("com.ex.jo.jogpstracking.track");
		launchMain
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		contentPendingIntent = PendingIntent.getActivity(this, 0, launchMain,
				0);

		// Create notification
		this.notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_action_noti_small_holo_dark2).setPriority(Notification.PRIORITY_DEFAULT);

		notification = notificationBuilder.build();
		notification.number = 0;
		// FLAG_ONGOING_EVENT keeps the user from swiping the notification away. Its content is a
		// custom RemoteViews layout that shows the wait message first and keeps the time view
		// hidden.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.contentIntent = contentPendingIntent;

		notification.contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.notification_gps);
		notification.contentView.setImageViewResource(R.id.status_icon,
				R.mipmap.ic_launcher_noti_red_v8);
		notification.contentView.setTextViewText(R.id.text_address, "\n "
				+ getString(R.string.notification_title_wait));
		String time = TrackUtil.currentTimeLabel(null);
		notification.contentView.setViewVisibility(R.id.text_time, View.GONE);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is built even when the bar is disabled, so refreshNotiBar can post it
		// later.
		if (disableNotiBar == false)
			notificationManager.notify(NOTIFICATION_ID, notification);

		// These two actions reach commandReceiver; setPackage on the senders keeps them inside the
		// app.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ex.jo.jogpstracking.track.setting.values");
		filter.addAction("com.ex.jo.jogpstracking.track.service.location.refresh");
		registerReceiver(this.commandReceiver, filter);

		// A one-off thread that broadcasts the last known location once, about 500 ms from now.
		new Thread(new LocationBroadcastTask(this)).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.e("jo.JoGpsTrackerService", "onDestroy()");
		isRunning = false;

		// Zeroed so that the next onCreate can tell whether replay set a start time.
		startTime = 0;

		try {
			unregisterReceiver(commandReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (notificationManager != null) {
				// cancelAll also removes any other notification this app has posted.
				notificationManager.cancel(NOTIFICATION_ID);
				notificationManager.cancelAll();

				notificationManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listeners are removed only while a location permission is held. The record and
		// debug files below are closed either way.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				|| (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			try {
				locationManager.removeGpsStatusListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Remove all current listener registrations
				locationManager.removeUpdates(this);
				locationManager = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			Log.d("jo.JoGpsTrackerService", "onDestroy() - del rf");
			if (recStream != null) {
				recStream.close();
			}
			// 기록을 삭제한다.
			if (recFile != null) {
				// Deleting rec.gps means that only a run ended without onDestroy leaves records
				// for the next onCreate to replay.
				recFile.delete();
			}
		} catch (Exception fe) {
			fe.printStackTrace();
		}
		try {
			if (debugStream != null)
				debugStream.close();
		} catch (Exception fe) {
			fe.printStackTrace();
		}

		try {
			if (pendingPoints != null)
				pendingPoints.clear();

			// Set to null after clearing, so any later use of the list fails instead of touching
			// old points.
			pendingPoints = null;
		} catch (Exception fe) {
			fe.printStackTrace();
		}
		Toast.makeText(this, getString(R.string.stop), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks a running service to request its location updates again.
	 */
	public static void restartLocationUpdates(Context context) {
		// setPackage limits the broadcast to this app's own receivers.
		Intent intent = new Intent("com.ex.jo.jogpstracking.track.service.location.refresh");
		intent.setPackage("com.ex.jo.jogpstracking.track");
		context.sendBroadcast(intent);
	}

	/**
	 * Sets the address line to the wait title or the tracking title depending on waitingForFix,
	 * then reposts the notification unless the bar is disabled. It does nothing when context is
	 * null, and any exception is printed.
	 */
	public static void updateNotificationText(Context context) {
		if (context != null) {
			try {
				if (notification != null)
					if (waitingForFix == true) {
						notification.contentView
								.setTextViewText(
										R.id.text_address,
										"\n "
												+ context
														.getString(R.string.notification_title_wait));
					} else {
						notification.contentView
								.setTextViewText(
										R.id.text_address,
										"\n "
												+ context
														.getString(R.string.notification_title));
					}
				if ((notificationManager != null)
						&& (disableNotiBar == false))
					notificationManager
							.notify(NOTIFICATION_ID, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In network mode it falls back to the GPS fix when there is no network fix. It returns null
	 * when neither permission is held, when there is no fix, or when the lookup throws.
	 */
	public static Location getLastLocation(Context context) {
		Location ret = null;
		if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				|| (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			try {
				if (provider.compareTo("network") == 0) {
					ret = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (ret == null) {
						Log.d("jo.JoGpsTrackerService",
								"getLastKnownLocation - net: null");

						ret = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
				} else {
					ret = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Resets and drops the shared track and the coordinate list. After this, getTrackData and
	 * getLatLngPoints return null until the next onCreate.
	 */
	public static void clearGpsPointList() {
		try {
			if (trackData != null) {
				Log.d("jo.JoGpsTrackerService", "clearGpsPointList() - "
						+ trackData.getPointCount());
				trackData.reset();
			}
			trackData = null;

			if (latLngPoints != null) {
				latLngPoints.clear();
			}

			latLngPoints = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<LatLng> getLatLngPoints() {
		return latLngPoints;
	}

	public static GpsTrackData getTrackData() {
		return trackData;
	}

	public static long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public static long getIdleTime() {
		return idleTime;
	}

	public static long getStartTime() {
		return startTime;
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void onLocationChanged(Location location) {
		if (isRunning == false) {
			Log.d("jo.JoGpsTrackerService", "onLocationChanged() - service end");
			return;
		}
		if (location == null) {
			Log.d("jo.JoGpsTrackerService", "onLocationChanged() - null");
			return;
		}

        String currentProvider;
        Log.d("jo.JoGpsTrackerService", "onLocationChanged() - "
                + location.getProvider() + ", " + location.getAccuracy() + ", "
                + location.getSpeed());
        currentProvider = location.getProvider();
        if (currentProvider == null) {
            currentProvider = "";
        }

        // Clears the processing flag as each new fix arrives.
        locationProcessing = false;

        lastUpdateTime = System.currentTimeMillis();

        // Each fix starts its own thread. The provider name passed along is never null, because a
        // missing provider was turned into an empty string above.
        Thread llThread = new Thread(new LocationUpdateTask(this, location,
                currentProvider));
        llThread.start();
	}

	@Override
	public void onProviderDisabled(String providerName) {
		Log.d("jo.JoGpsTrackerService", "onProviderDisabled() - " + providerName);
		try {
			// A disabled gps provider always shows the status text. A disabled network provider
			// shows it only while network is the active provider, which happens in record mode 1.
			if (providerName.compareTo("gps") == 0) {
                sendBroadcast(new Intent("com.ex.jo.jogpstracking.track.service.gps.status.disable"));

				notification.contentView.setViewVisibility(R.id.text_gps_status, View.VISIBLE);

				if ((notificationManager != null)
						&& (disableNotiBar == false)) {
					notificationManager.notify(NOTIFICATION_ID, notification);
				}				
			} else if ((providerName.compareTo("network") == 0) && (provider.compareTo("network") == 0)) {
                sendBroadcast(new Intent("com.ex.jo.jogpstracking.track.service.gps.status.disable"));

				notification.contentView.setViewVisibility(R.id.text_gps_status, View.VISIBLE);

				if ((notificationManager != null)
						&& (disableNotiBar == false)) {
					notificationManager.notify(NOTIFICATION_ID, notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderEnabled(String providerName) {
		Log.d("jo.JoGpsTrackerService", "onProviderEnabled() - " + providerName);
		try {
			if (providerName.compareTo("gps") == 0) {
                sendBroadcast(new Intent("com.ex.jo.jogpstracking.track.service.gps.status.enable"));

				// INVISIBLE hides the status text but keeps its space, so the layout does not
				// shift when the provider toggles.
				notification.contentView.setViewVisibility(R.id.text_gps_status, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.text_address, View.VISIBLE);
				
				if ((notificationManager != null)
						&& (disableNotiBar == false)) {
					notificationManager.notify(NOTIFICATION_ID, notification);
				}				
			} else if ((providerName.compareTo("network") == 0) && (provider.compareTo("network") == 0)) {
                sendBroadcast(new Intent("com.ex.jo.jogpstracking.track.service.gps.status.enable"));

				notification.contentView.setViewVisibility(R.id.text_gps_status, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.text_address, View.VISIBLE);

				if ((notificationManager != null)
						&& (disableNotiBar == false)) {
					notificationManager.notify(NOTIFICATION_ID, notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status,
                                Bundle extras) {
	}

	public void requestLocationUpdates() {
		// Returns without registering anything when neither location permission is held.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
			return;

		String providerName;

		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			lastUpdateTime = System.currentTimeMillis();

			// Removing first keeps a repeated call from stacking a second set of registrations on
			// this listener.
			locationManager.removeUpdates(this);

			List providers = locationManager.getProviders(true);
			for (int i = 0; i < providers.size(); i++) {
				providerName = (String) providers.get(i);
				Log.i("jo.JoGpsTrackerService", "rLU() - provider(" + i + ") " + providerName);
			}

			Criteria locationCriteria = new Criteria();
			locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
			locationCriteria.setAltitudeRequired(true); //location.getAltitude()
			locationCriteria.setBearingRequired(true); //location.getBearing()
			locationCriteria.setSpeedRequired(true); //location.getSpeed()
			locationCriteria.setCostAllowed(true);

            // A longer interval than the default is shown to the user; for example, 3000 ms shows
            // 3 followed by the seconds string.
            if (minUpdateTime > 1500L) {
                Toast.makeText(this, "GPS Min Update : " + minUpdateTime / 1000L + getString(R.string.seconds), Toast.LENGTH_SHORT).show();
            }

            // record mode 1 is the power saving mode
            if(recordMode == 1) {
                provider = LocationManager.NETWORK_PROVIDER;
                // This also replaces the configured interval for the rest of the service's life,
                // so a later call keeps 8000.
                minUpdateTime = 8000L;
                // The 1f is the minimum distance in metres between updates.
                locationManager.requestLocationUpdates(provider, minUpdateTime, 1f, this);
                Log.e("jo.JoGpsTrackerService", "rLU() - Power Saving Mode");
                Toast.makeText(this, getString(R.string.power_saving_mode), Toast.LENGTH_SHORT).show();

            } else {
                provider = LocationManager.GPS_PROVIDER;
                locationManager.requestLocationUpdates(provider, minUpdateTime, 1f, this);
                // In normal mode the network provider is also registered, every 30 seconds, so
                // fixes from both providers reach onLocationChanged while provider stays gps.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000l, 1f, this);
            }
			Log.e("jo.JoGpsTrackerService",
					"(req) MinTimeUpdate: " + minUpdateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the current disableNotiBar value: it cancels the posted notification when the bar is
	 * disabled, and otherwise fetches the manager again and reposts the notification built in
	 * onCreate.
	 */
	public void refreshNotiBar() {
        Log.e("jo.JoGpsTrackerService", "refreshNotiBar() - begin");
        try {
            if ((disableNotiBar) && (notificationManager != null)) {
                notificationManager.cancel(NOTIFICATION_ID);
            } else if (disableNotiBar == false) {
                notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
