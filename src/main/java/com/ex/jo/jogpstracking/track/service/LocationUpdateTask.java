/*
 * Turns one location fix into tracking state, file log lines, an in-app broadcast and a
 * notification refresh. run() copies coordinates and speed into static fields of
 * JoGpsTrackerService, resolves an address, and appends a debug line before deciding whether the
 * fix becomes a track point. Network fixes are recorded at once, recorded after an idle minute, or
 * buffered in the service's pendingPoints and flushed as the most accurate of a batch; other fixes
 * must be accurate and moving. A recorded point goes to both trackData and latLngPoints, clears
 * the buffer and appends a tagged record line, and except on the restart path it resets the wait
 * flag and idle time.
 */
package com.ex.jo.jogpstracking.track.service;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.ex.jo.jogpstracking.track.TrackUtil;
import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.google.android.gms.maps.model.LatLng;

/**
 * Internal worker that processes a single location update:
 * decides whether the point should be recorded, logs it to files,
 * broadcasts the coordinates to the UI and refreshes the notification.
 */
class LocationUpdateTask implements Runnable {

    /**
     * The owning service; its instance fields (address, file streams, pendingPoints, retry
     * counters) are read and changed here, while track-wide values live in static fields of
     * JoGpsTrackerService.
     */
    private final JoGpsTrackerService service;
    /**
     * The fix being processed; its accuracy and altitude are read once into locals and reused for
     * every point built and for the broadcast.
     */
    private final Location location;
    /**
     * Name of the provider that produced this fix, compared with LocationManager.NETWORK_PROVIDER
     * to choose the recording rules; distinct from the service-wide JoGpsTrackerService.provider.
     */
    private final String provider;

    /**
     * Only stores references; all work happens when run() is called.
     */
    LocationUpdateTask(JoGpsTrackerService service, Location location, String provider) {
        this.service = service;
        this.location = location;
        this.provider = provider;
    }

    /**
     * Handles one fix end to end; the address lookup, each file write and the whole recording
     * block catch their own exceptions, so a failure there still lets the broadcast and
     * notification update happen.
     */
    @Override
    public void run() {
        final JoGpsTrackerService svc = service;

        //  location values
        JoGpsTrackerService.latitude = location.getLatitude();
        JoGpsTrackerService.longitude = location.getLongitude();
        JoGpsTrackerService.speed = location.getSpeed();
        // Accuracy and altitude stay local, while latitude, longitude and speed were stored in
        // static fields that outlive this task.
        float accuracy = location.getAccuracy();
        double alt = location.getAltitude();

        // look up the address of the new position
        try {
            // On failure the exception is only printed and svc.address keeps the previous value,
            // which then labels this fix in the files and the broadcast.
            svc.address = TrackUtil.getAddressFromLocation(svc, JoGpsTrackerService.latitude, JoGpsTrackerService.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One label is reused for the debug line and the broadcast "time" extra, so both show the
        // same moment.
        String currentTime = TrackUtil.currentTimeLabel(null);

        // write(append) coordinates to the debug file
        if (svc.debugFile != null && svc.debugStream != null) {
            String providerHead;
            try {
                // The upper-cased first letter of the provider name tags the debug line; an empty
                // or null name throws here and the tag falls back to "X".
                providerHead = provider.substring(0, 1).toUpperCase();
            } catch (Exception e) {
                providerHead = "X";
                e.printStackTrace();
            }

            try {
                // Seeking to the current length makes each write append after existing content
                // instead of overwriting from the start of the file.
                svc.debugStream.seek(svc.debugStream.length());
                // Fields are separated by " / "; a null address is concatenated as the text null.
                String line = "../ " + providerHead +
                        " / " + currentTime +
                        " / " + accuracy +
                        " / " + JoGpsTrackerService.speed +
                        " / " + alt +
                        " / " + JoGpsTrackerService.latitude +
                        " / " + JoGpsTrackerService.longitude +
                        " / " + svc.address + " /\n";
                svc.debugStream.writeUTF(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // draw line
        if (JoGpsTrackerService.trackData != null) {
            try {
                LatLng latLng = new LatLng(JoGpsTrackerService.latitude, JoGpsTrackerService.longitude);

                // Network fixes take this branch; every other provider name, GPS included, goes to
                // the else branch near the end.
                if (provider.compareTo(LocationManager.NETWORK_PROVIDER) == 0) {

                    // network fix while the service uses GPS: record it only after a minute without points
                    if (JoGpsTrackerService.provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                        int idleMinutes = 0;
                        try {
                            long now = System.currentTimeMillis();
                            // Whole minutes since idleTime, truncated by the cast: e.g. 150000 ms
                            // gives 150000 / 1000 / 60 = 2.5, stored as 2.
                            idleMinutes = (int) ((double) (now - JoGpsTrackerService.idleTime) / 1000 / 60);
                        } catch (Exception e) {
                            idleMinutes = 0;
                            e.printStackTrace();
                        }
                        Log.d("jo.JoGpsTrackerService", "(G.N) - " + accuracy + ", " + idleMinutes);

                        // Accuracy is truncated before the test, so 38.9 m becomes 38 and passes
                        // while 39.0 m fails; because both conditions must hold, network fixes add
                        // nothing while idleTime is less than a minute old.
                        if ((int)accuracy <= 38 && idleMinutes >= 1) {
                            // RECORD
                            GpsPointData gpsPoint = new GpsPointData(latLng.latitude, latLng.longitude);
                            gpsPoint.setSpeed(JoGpsTrackerService.speed);
                            gpsPoint.setAccuracy(accuracy);
                            gpsPoint.setAltitude(alt);
                            gpsPoint.setTime(System.currentTimeMillis());

                            // The point goes to trackData and its map coordinate to latLngPoints
                            // in the same step, so both counts logged below grow together.
                            JoGpsTrackerService.trackData.addPoint(gpsPoint);
                            JoGpsTrackerService.trackData.setEndLabel(svc.address);
                            JoGpsTrackerService.latLngPoints.add(latLng);
                            Log.d("jo.JoGpsTrackerService",
                                    "jo.gLine(G.N): " + JoGpsTrackerService.trackData.getPointCount() + ", " + JoGpsTrackerService.latLngPoints.size());

                            // clear stored entries
                            if (svc.pendingPoints != null) {
                                // Emptying the buffer here, as on every recording path, means the
                                // next flush starts from a fresh batch.
                                svc.pendingPoints.clear();
                            }

                            // record file
                            try {
                                if (svc.recFile != null && svc.recStream != null) {
                                    svc.recStream.seek(svc.recStream.length());
                                    // Record lines are slash-separated: path tag, time, latitude,
                                    // longitude, speed, accuracy, altitude, address; the tag (.0
                                    // to .4) tells which branch recorded the point.
                                    String recLine = ".2" + "/" + gpsPoint.getTime() + "/" + gpsPoint.getLatitude() + "/" + gpsPoint.getLongitude() + "/" +
                                                     gpsPoint.getSpeed() + "/" + gpsPoint.getAccuracy() + "/" + gpsPoint.getAltitude() + "/" + svc.address + "/\n";
                                    svc.recStream.writeUTF(recLine);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // UPDATE WAIT FLAG + IDLE TIME
                            JoGpsTrackerService.waitingForFix = false;
                            // Resetting idleTime restarts the idle-minute clock used by both
                            // network branches.
                            JoGpsTrackerService.idleTime = System.currentTimeMillis();
                        }
                    } else {
                        // store potential entries in the temporary array
                        GpsPointData gpsPoint = new GpsPointData(latLng.latitude, latLng.longitude);
                        gpsPoint.setSpeed(JoGpsTrackerService.speed);
                        gpsPoint.setAccuracy(accuracy);
                        gpsPoint.setAltitude(alt);
                        gpsPoint.setTime(System.currentTimeMillis());

                        boolean isSkip = false;

                        // Strictly below 38 after truncation, so 37.9 passes and 38.0 does not,
                        // unlike the <= 38 tests elsewhere.
                        if ((int)accuracy < 38) {
                            svc.restartRetries++;
                            if (svc.restartRetries >= 1) { // always process
                                svc.restartRetries = 0; // clear
                                // isSkip keeps a fix recorded here out of the buffer below.
                                isSkip = true;

                                JoGpsTrackerService.trackData.addPoint(gpsPoint);
                                // A count of at most 1 right after addPoint means this is the
                                // track's first point, so its address also becomes the start
                                // label.
                                if (JoGpsTrackerService.trackData.getPointCount() <= 1) {
                                    JoGpsTrackerService.trackData.setStartLabel(svc.address);
                                    Log.d("jo.JoGpsTrackerService", "jo.start...(" + svc.address + ")");
                                }

                                JoGpsTrackerService.trackData.setEndLabel(svc.address);
                                JoGpsTrackerService.latLngPoints.add(latLng);
                                Log.d("jo.JoGpsTrackerService", "jo.gLine(N): " + JoGpsTrackerService.trackData.getPointCount() + ", " + JoGpsTrackerService.latLngPoints.size());

                                // clear stored entries
                                if (svc.pendingPoints != null) {
                                    svc.pendingPoints.clear();
                                }

                                // record file
                                try {
                                    if (svc.recFile != null && svc.recStream != null) {
                                        svc.recStream.seek(svc.recStream.length());
                                        String recLine = ".3" + "/" + gpsPoint.getTime() + "/" + gpsPoint.getLatitude() + "/" + gpsPoint.getLongitude() + "/" +
                                                         gpsPoint.getSpeed() + "/" + gpsPoint.getAccuracy() + "/" + gpsPoint.getAltitude() + "/" + svc.address + "/\n";
                                        svc.recStream.writeUTF(recLine);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // UPDATE WAIT FLAG + IDLE TIME
                            JoGpsTrackerService.waitingForFix = false;
                            // The wait flag and idle time are reset for every fix under 38 m in
                            // this branch.
                            JoGpsTrackerService.idleTime = System.currentTimeMillis();
                        }

                        // Fixes not recorded above are buffered, but only when the service has a
                        // pendingPoints list.
                        if (!isSkip && svc.pendingPoints != null) {
                            int idleMinutes = 0;
                            try {
                                long now = System.currentTimeMillis();
                                // Same truncated whole-minute computation as in the GPS branch,
                                // measured from the last recorded point.
                                idleMinutes = (int) ((double) (now - JoGpsTrackerService.idleTime) / 1000 / 60);
                            } catch (Exception e) {
                                idleMinutes = 0;
                                e.printStackTrace();
                            }

                            try {
                                svc.pendingPoints.add(gpsPoint);
                                // Flush when the batch reaches 10 fixes, or 5 after two idle
                                // minutes, or any size after one idle minute while the track is
                                // still empty; e.g. 6 buffered fixes with idleMinutes 2 flush,
                                // while 6 with idleMinutes 1 keep waiting if the track already has
                                // points.
                                if (svc.pendingPoints.size() >= 10
                                        || (svc.pendingPoints.size() >= 5 && idleMinutes >= 2)
                                        || (JoGpsTrackerService.trackData.getPointCount() == 0 && idleMinutes >= 1)) {

                                    // get min accuracy value
                                    gpsPoint = svc.pendingPoints.get(0);
                                    // Picks the fix with the smallest truncated accuracy; the
                                    // strict > keeps the earliest on ties, e.g. accuracies 42.7,
                                    // 40.2, 40.9 truncate to 42, 40, 40 and the second fix wins.
                                    int bestAccuracy = (int) gpsPoint.getAccuracy();
                                    for (int i = 0; i < svc.pendingPoints.size(); i++) {
                                        if (bestAccuracy > (int) (svc.pendingPoints.get(i).getAccuracy())) {
                                            gpsPoint = svc.pendingPoints.get(i);
                                            bestAccuracy = (int) gpsPoint.getAccuracy();
                                        }
                                    }
                                    Log.d("jo.JoGpsTrackerService", "jo.tempAcc: " + bestAccuracy + ", dm: " + idleMinutes);

                                    // If even the best buffered fix is worse than 53 m, the buffer
                                    // is discarded and idleTime is left unchanged. The next flush
                                    // then comes sooner under the idle-minute rules.
                                    if (bestAccuracy <= 53) {
                                        JoGpsTrackerService.trackData.addPoint(gpsPoint);
                                        JoGpsTrackerService.trackData.setEndLabel(svc.address);

                                        String startAddr = null;
                                        // The start label is looked up from the chosen point's own
                                        // coordinates, because the buffered fix may be older than
                                        // the fix that svc.address describes.
                                        if (JoGpsTrackerService.trackData.getPointCount() <= 1) { // set a new start-point
                                            try {
                                                startAddr = TrackUtil.getAddressFromLocation(svc, gpsPoint.getLatitude(), gpsPoint.getLongitude());
                                                JoGpsTrackerService.trackData.setStartLabel(startAddr);
                                                Log.d("jo.JoGpsTrackerService", "jo.start....(" + startAddr + ")");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        JoGpsTrackerService.latLngPoints.add(new LatLng(gpsPoint.getLatitude(), gpsPoint.getLongitude()));
                                        Log.d("jo.JoGpsTrackerService", "jo.gLine(N): ." + JoGpsTrackerService.trackData.getPointCount() + ", " + JoGpsTrackerService.latLngPoints.size());

                                        // record file
                                        try {
                                            if (svc.recFile != null && svc.recStream != null) {
                                                // startAddr is set only for a track's first point;
                                                // otherwise the address field of this line is
                                                // written empty rather than as null.
                                                if (startAddr == null) {
                                                    startAddr = "";
                                                }
                                                svc.recStream.seek(svc.recStream.length());
                                                String recLine = ".4" + "/" + gpsPoint.getTime() + "/" + gpsPoint.getLatitude() + "/" + gpsPoint.getLongitude() + "/" +
                                                                 gpsPoint.getSpeed() + "/" + gpsPoint.getAccuracy() + "/" + gpsPoint.getAltitude() + "/" + startAddr + "/\n";
                                                svc.recStream.writeUTF(recLine);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // UPDATE WAIT FLAG + IDLE TIME
                                        JoGpsTrackerService.waitingForFix = false;
                                        JoGpsTrackerService.idleTime = System.currentTimeMillis();
                                    }

                                    // clear temporarily saved points
                                    svc.pendingPoints.clear();
                                }
                                // After a flush the buffer has just been cleared, so this logs 0
                                // in that case.
                                Log.d("jo.JoGpsTrackerService", "jo.entrySize: " + svc.pendingPoints.size() + ", dm: " + idleMinutes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {

                    // Fixes worse than 80 m after truncation are ignored for the track but are
                    // still broadcast below.
                    if ((int)accuracy <= 80) {
                        svc.pendingCount++;
                        // While the track has at most one point, each of the first two accepted
                        // fixes wipes it and starts it again from this fix; pendingCount is not
                        // reset here, so from the third fix on the moving test below applies.
                        if (svc.pendingCount <= 2 && JoGpsTrackerService.trackData.getPointCount() <= 1) { // first 2 entries restart the track
                            Log.d("jo.JoGpsTrackerService", "onLocationChanged() - countCoordinates: " + svc.pendingCount);

                            // Clearing both collections together keeps trackData and latLngPoints
                            // matching before the new first point is added.
                            JoGpsTrackerService.trackData.reset();
                            JoGpsTrackerService.latLngPoints.clear();

                            // record
                            GpsPointData gpsPoint = new GpsPointData(latLng.latitude, latLng.longitude);
                            gpsPoint.setSpeed(JoGpsTrackerService.speed);
                            gpsPoint.setAccuracy(accuracy);
                            gpsPoint.setAltitude(alt);
                            gpsPoint.setTime(System.currentTimeMillis());

                            JoGpsTrackerService.trackData.addPoint(gpsPoint);
                            JoGpsTrackerService.trackData.setStartLabel(svc.address);
                            Log.d("jo.JoGpsTrackerService", "jo.startAddr..(" + svc.address + ")");
                            JoGpsTrackerService.trackData.setEndLabel(svc.address);
                            JoGpsTrackerService.latLngPoints.add(latLng);

                            // clear stored entries
                            if (svc.pendingPoints != null) {
                                svc.pendingPoints.clear();
                            }

                            // record file
                            try {
                                if (svc.recFile != null && svc.recStream != null) {
                                    svc.recStream.seek(svc.recStream.length());
                                    String recLine = ".0" + "/" + gpsPoint.getTime() + "/" + gpsPoint.getLatitude() + "/" + gpsPoint.getLongitude() + "/" +
                                                     gpsPoint.getSpeed() + "/" + gpsPoint.getAccuracy() + "/" + gpsPoint.getAltitude() + "/" + svc.address + "/\n";
                                    svc.recStream.writeUTF(recLine);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // record only when moving (at least 0.8 m/s) with an accuracy of at most 38 m
                            if ((int)(JoGpsTrackerService.speed * 10) >= 8 && (int)accuracy <= 38) {
                                svc.fixRetries++;
                                // With minUpdateTime at most 3000 only every second qualifying fix
                                // is recorded (fixes 1, 2, 3, 4 record 2 and 4); above 3000 every
                                // one is.
                                if (svc.fixRetries >= 2 || svc.minUpdateTime > 3000) {
                                    svc.fixRetries = 0; // clear

                                    // RECORD
                                    GpsPointData gpsPoint = new GpsPointData(latLng.latitude, latLng.longitude);
                                    gpsPoint.setSpeed(JoGpsTrackerService.speed);
                                    gpsPoint.setAccuracy(accuracy);
                                    gpsPoint.setAltitude(alt);
                                    gpsPoint.setTime(System.currentTimeMillis());

                                    JoGpsTrackerService.trackData.addPoint(gpsPoint);
                                    JoGpsTrackerService.trackData.setEndLabel(svc.address);
                                    JoGpsTrackerService.latLngPoints.add(latLng);

                                    // clear stored entries
                                    if (svc.pendingPoints != null) {
                                        svc.pendingPoints.clear();
                                    }

                                    // record file
                                    try {
                                        if (svc.recFile != null && svc.recStream != null) {
                                            svc.recStream.seek(svc.recStream.length());
                                            // Unlike the other record lines, the .1 line ends
                                            // after altitude with no address field.
                                            String recLine = ".1" + "/" + gpsPoint.getTime() + "/" + gpsPoint.getLatitude() + "/" + gpsPoint.getLongitude() + "/" +
                                                             gpsPoint.getSpeed() + "/" + gpsPoint.getAccuracy() + "/" + gpsPoint.getAltitude() + "/\n";
                                            svc.recStream.writeUTF(recLine);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // UPDATE WAIT FLAG + IDLE TIME
                                JoGpsTrackerService.waitingForFix = false;
                                // Runs for every moving, accurate fix, including ones the retry
                                // count did not record, so idleTime advances even when no point
                                // was added.
                                JoGpsTrackerService.idleTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // broadcast the new location
        Intent intent = new Intent("com.ex.jo.jogpstracking.track.service.location.change");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(svc.getPackageName());
        intent.putExtra("time", currentTime);
        intent.putExtra("latitude", JoGpsTrackerService.latitude);
        intent.putExtra("longitude", JoGpsTrackerService.longitude);
        intent.putExtra("speed", JoGpsTrackerService.speed);
        intent.putExtra("accuracy", accuracy);
        intent.putExtra("altitude", alt);
        intent.putExtra("addrstr", svc.address);
        intent.putExtra("provider", provider);
        // Sent for every fix, recorded or not, with the same values as the debug line plus the
        // provider name.
        svc.sendBroadcast(intent);

        // Called last, after all static fields have been updated for this fix.
        JoGpsTrackerService.updateNotificationText(svc);
    }
}
