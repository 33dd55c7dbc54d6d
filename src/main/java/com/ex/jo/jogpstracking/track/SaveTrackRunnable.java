/*
 * Saves the activity's current track in the background. It loads the data store if the store
 * reports no months, fills in a missing end label from the last point's address, and names the
 * track. It then wraps the track in a new GpsTracks, stores it and hands off to the UI thread. Any
 * exception leads to the retry path and returns early; otherwise the current track is reset and
 * set to null.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

class SaveTrackRunnable implements Runnable {
    final SaveClickListener listener;

    SaveTrackRunnable(SaveClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        try {
            // A month count of zero or less is taken to mean the store is not loaded yet, so it is
            // initialised before anything is added to it.
            if (SimpleDataCenter.getInstance().getMonthCount() <= 0) {
                SimpleDataCenter.getInstance().init(listener.activity);
            }
            String trackName = listener.nameInput.getText().toString();
            // A null or empty track skips saving and falls straight through to the clearing step
            // below.
            if (listener.activity.currentTrack != null && listener.activity.currentTrack.getPointCount() > 0) {
                // Only a missing end label is filled in, and an existing one is kept. If the
                // lookup returns null, the label stays null.
                if (listener.activity.currentTrack.getEndLabel() == null) {
                    GpsPointData p = listener.activity.currentTrack.getPoint(listener.activity.currentTrack.getPointCount() - 1);
                    String endAddressStr = TrackUtil.getAddressFromLocation(listener.activity, p.getLatitude(), p.getLongitude());
                    if (endAddressStr != null) {
                        listener.activity.currentTrack.setEndLabel(endAddressStr);
                    }
                    Log.d("jo.MainActivity", "SaveTrack - setEndAddressStr");
                }
                listener.activity.currentTrack.setName(trackName);
                GpsTracks tracks = new GpsTracks();
                GpsTrackData newTrack = new GpsTrackData(listener.activity.currentTrack);
                tracks.addTrack(newTrack);
                // The stored GpsTracks takes its title from the name typed in the dialog, like the
                // track itself.
                tracks.setTitle(trackName);
                Log.d("jo.MainActivity", "SaveTrack - addDataListItem..");
                SimpleDataCenter.getInstance().addDataListItem(listener.activity, tracks);
                listener.activity.runOnUiThread(new SaveDoneRunnable(this, trackName, tracks));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save keeps the current track and offers the name dialog again.
            listener.activity.runOnUiThread(new DismissDialogRunnable(this));
            listener.activity.runOnUiThread(new SaveTrackRetryTask(listener.activity, listener.openListAfterSave));
            return;
        }

        // Runs after a save, or when there was nothing to save, so the current track is cleared
        // and released.
        if (listener.activity.currentTrack != null) {
            listener.activity.currentTrack.reset();
            listener.activity.currentTrack = null;
        }
        // After a success SaveDoneRunnable has dismissed the dialog already.
        listener.activity.runOnUiThread(new DismissDialogRunnable(this));
    }
}
