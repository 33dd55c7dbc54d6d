/*
 * Runs on a background thread to store MainActivity's current track under the name typed in the
 * dialog. A missing end label is filled from an address looked up for the last point's
 * coordinates. The track is then wrapped as a GpsTrackData in a new GpsTracks and added through
 * SimpleDataCenter, and SaveTrackToastTask is posted. On success, or when there was nothing to
 * save, the current track is reset and dropped and SaveTrackDismissTask is posted.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

class SaveTrackTask implements Runnable {
    final SaveTrackCancelListener cancelTask;

    SaveTrackTask(SaveTrackCancelListener task) {
        cancelTask = task;
    }

    @Override
    public void run() {
        GpsTracks gpsTracks;
        GpsTrackData track;
        GpsPointData lastPoint;
        String message = null;
        try {
            // The data center is initialized here when it reports no months, so a save works even
            // if nothing has loaded it yet.
            if (SimpleDataCenter.getInstance().getMonthCount() <= 0)
                SimpleDataCenter.getInstance().init(cancelTask.activity);
            // save current track
            message = cancelTask.nameInput.getText().toString();
            // A missing or empty track stores nothing and posts no toast, but execution still
            // reaches the reset and dismiss below.
            if (cancelTask.activity.currentTrack != null && cancelTask.activity.currentTrack.getPointCount() > 0) {
                if (cancelTask.activity.currentTrack.getEndLabel() == null) {
                    lastPoint = cancelTask.activity.currentTrack.getPoint(
                            cancelTask.activity.currentTrack.getPointCount() - 1);
                    String endAddrStr = TrackUtil.getAddressFromLocation(cancelTask.activity,
                            lastPoint.getLatitude(), lastPoint.getLongitude());
                    // A null address leaves the end label unset and the save goes ahead.
                    if (endAddrStr != null)
                        cancelTask.activity.currentTrack.setEndLabel(endAddrStr);
                    Log.d("jo.MainActivity", "SaveTrack - setEndAddressStr");
                }
                // The typed name becomes both the track's own name and the title of the wrapping
                // GpsTracks.
                cancelTask.activity.currentTrack.setName(message);
                gpsTracks = new GpsTracks();
                track = new GpsTrackData(cancelTask.activity.currentTrack);
                gpsTracks.addTrack(track);
                gpsTracks.setTitle(message);
                Log.d("jo.MainActivity", "SaveTrack - addDataListItem.");
                SimpleDataCenter.getInstance().addDataListItem(cancelTask.activity,
                        gpsTracks);
                // The toast task receives the new GpsTracks so it can open the editor on the
                // stored entry.
                cancelTask.activity.runOnUiThread(new SaveTrackToastTask(this, message, gpsTracks));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save keeps the current track and offers the name dialog again.
            cancelTask.activity.runOnUiThread(new SaveTrackDismissTask(this));
            cancelTask.activity.runOnUiThread(new SaveTrackRetryTask(cancelTask.activity, cancelTask.finishOnCancel));
            return;
        }
        // The current track is cleared and dropped once saved, or when there was nothing to save.
        if (cancelTask.activity.currentTrack != null) {
            cancelTask.activity.currentTrack.reset();
            cancelTask.activity.currentTrack = null;
        }
        // If the toast task already closed the dialog, the isShowing check skips it.
        cancelTask.activity.runOnUiThread(new SaveTrackDismissTask(this));
    }
}
