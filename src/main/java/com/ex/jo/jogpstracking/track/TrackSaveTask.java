/*
 * Runs on a background thread to store MapEditActivity's edited tracks under the name typed in the
 * dialog. It copies every track and the start, end, duration and distance fields into a new
 * GpsTracks and adds that through SimpleDataCenter. Only when a stored entry comes back does it
 * delete the old entry by its previous keys and install the new one in the activity. The saving
 * dialog is dismissed at the end whether the list was empty, the save failed or it succeeded.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

class TrackSaveTask implements Runnable {
    final MapEditSaveDialogListener saveListener;

    TrackSaveTask(MapEditSaveDialogListener listener) {
        saveListener = listener;
    }

    @Override
    public void run() {
        if (saveListener.activity.tracks != null && saveListener.activity.tracks.getTrackCount() > 0) {
            try {
                // savedName is set first, so TrackSaveFinishTask can show it in the toast.
                saveListener.activity.savedName = saveListener.nameInput.getText().toString();
                saveListener.activity.tracks.setTitle(saveListener.activity.savedName);
                // A missing date id leaves year and month at 0, and those zeros are passed to
                // deleteDataListItem as the old location.
                int oldYear = 0;
                int oldMonth = 0;
                if (saveListener.activity.tracks.getDateId() != null) {
                    oldYear = saveListener.activity.tracks.getDateId().year;
                    oldMonth = saveListener.activity.tracks.getDateId().month;
                }
                // The old keys are captured before saving, because activity.tracks is replaced by
                // the returned entry below.
                long oldId = saveListener.activity.tracks.getSequenceNumber();
                String oldCode = saveListener.activity.tracks.getTimestamp();
                if (SimpleDataCenter.getInstance().getMonthCount() <= 0)
                    SimpleDataCenter.getInstance().init(saveListener.activity);
                GpsTracks tc = new GpsTracks();
                tc.setTitle(saveListener.activity.tracks.getTitle());
                if (saveListener.activity.tracks.getLabel() != null)
                    tc.setLabel(saveListener.activity.tracks.getLabel());
                for (int i = 0; i < saveListener.activity.tracks.getTrackCount(); i++) {
                    GpsTrackData td = new GpsTrackData(saveListener.activity.tracks.getTrack(i));
                    tc.addTrack(td);
                }
                tc.setStartKey(saveListener.activity.tracks.getStartKey());
                tc.setStartTime(saveListener.activity.tracks.getStartTime());
                tc.setStartLabel(saveListener.activity.tracks.getStartLabel());
                tc.setEndTime(saveListener.activity.tracks.getEndTime());
                tc.setEndLabel(saveListener.activity.tracks.getEndLabel());
                tc.setStartBucket(saveListener.activity.tracks.getStartBucket());
                tc.setEndBucket(saveListener.activity.tracks.getEndBucket());
                tc.setStartId(saveListener.activity.tracks.getStartId());
                tc.setEndDateKey(saveListener.activity.tracks.getEndDateKey());
                tc.setDuration(saveListener.activity.tracks.getDuration());
                tc.setDistance(saveListener.activity.tracks.getDistance());
                // count, weight and filePath are copied as plain fields, with no accessors.
                tc.count = saveListener.activity.tracks.count;
                tc.weight = saveListener.activity.tracks.weight;
                tc.filePath = saveListener.activity.tracks.filePath;
                GpsTracks tcn = (GpsTracks) SimpleDataCenter.getInstance().addDataListItem(saveListener.activity, tc);
                if (tcn != null) {
                    // The add comes before the delete, so a null result from the add leaves the
                    // old entry stored and the editor unchanged.
                    int rd = SimpleDataCenter.getInstance().deleteDataListItem(oldYear, oldMonth, oldId,
                            oldCode);
                    saveListener.activity.tracks = tcn;
                    Log.d("jo.MapEditActivity", "tc.rd: " + rd);
                    // Only a stored track is announced, so a failed save leaves the editor open.
                    saveListener.activity.runOnUiThread(new TrackSaveFinishTask(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saveListener.activity.runOnUiThread(new DismissSavingDialogTask(this));
    }
}
