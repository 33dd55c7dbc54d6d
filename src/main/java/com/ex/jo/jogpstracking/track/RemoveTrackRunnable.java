/*
 * Removes one track from the tracks shown in the activity and stores the result as a new entry,
 * off the UI thread. It drops the chosen track from activity.tracks by start key and wraps each
 * remaining track into a fresh GpsTracks. When exactly one track remains, it fills in start and
 * end address labels. It then saves the new entry and, on success, deletes the old stored one.
 * RemoveTrackDoneRunnable is posted to the UI thread after the steps finish or throw an exception.
 */
package com.ex.jo.jogpstracking.track;

import android.util.Log;

import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;
import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

class RemoveTrackRunnable implements Runnable {
    final ConfirmRemoveClickListener parent;

    RemoveTrackRunnable(ConfirmRemoveClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            // Only the first track of the chosen entry is used; its start key identifies the track
            // to drop from activity.tracks.
            Log.d("jo.MapEditActivity", "removeTrack id: " + parent.tracks.getTrack(0).getStartKey());
            Log.d("jo.MapEditActivity", "removeTrack res: "
                    + parent.parent.activity.tracks.removeTrack(parent.tracks.getTrack(0).getStartKey()));

            // The old entry's key is read before the rebuild. year and month stay 0 when
            // getDateId is null.
            int year = 0;
            int month = 0;

            if (parent.parent.activity.tracks.getDateId() != null) {
                year = parent.parent.activity.tracks.getDateId().year;
                month = parent.parent.activity.tracks.getDateId().month;
            }

            // The sequence number and timestamp serve as the deptCode and tracksId of the old
            // entry's key for the delete below.
            long deptCode = parent.parent.activity.tracks.getSequenceNumber();
            String tracksId = parent.parent.activity.tracks.getTimestamp();

            // Rebuild the remaining tracks as a new entry and drop the old one
            GpsTracks newTracks = new GpsTracks();
            newTracks.setTitle(parent.parent.activity.tracks.getTitle());
            if (null != parent.parent.activity.tracks.getLabel())
                newTracks.setLabel(parent.parent.activity.tracks.getLabel());
            for (int i = 0; i < parent.parent.activity.tracks.getTrackCount(); i++) {
                // Each remaining track is wrapped in a new GpsTrackData built from it, and the new
                // entry keeps the old title and label.
                newTracks.addTrack(new GpsTrackData(parent.parent.activity.tracks.getTrack(i)));
            }

            // Labels are filled only when exactly one track remains; with any other count, no
            // labels are set here.
            if (null != newTracks && newTracks.getTrackCount() == 1) {
                GpsTrackData firstTrack = newTracks.getTrack(0);
                // getPoint(0) requires the remaining track to hold at least one point.
                GpsPointData firstPoint = firstTrack.getPoint(0);

                if (null == newTracks.getStartLabel()) {
                    newTracks.setStartLabel(TrackUtil.getAddressFromLocation(parent.parent.activity,
                            firstPoint.getLatitude(), firstPoint.getLongitude()));
                    firstTrack.setStartLabel(newTracks.getStartLabel());
                }

                // The end label is looked up only once a start label is present, so a start lookup
                // that returns null also skips the end lookup.
                if (null != newTracks.getStartLabel() && null == newTracks.getEndLabel()) {
                    // With a single point, the first and last points coincide, so both labels come
                    // from the same place.
                    GpsPointData lastPoint = firstTrack.getPoint(firstTrack.getPointCount() - 1);

                    newTracks.setEndLabel(TrackUtil.getAddressFromLocation(parent.parent.activity,
                            lastPoint.getLatitude(), lastPoint.getLongitude()));
                    firstTrack.setEndLabel(newTracks.getEndLabel());
                }
            }

            // The old entry is deleted only when addDataListItem returns non-null, so a failed save
            // keeps the original.
            GpsTracks result = (GpsTracks) SimpleDataCenter.getInstance().addDataListItem(parent.parent.activity, newTracks);
            if (null != result) {
                SimpleDataCenter.getInstance().deleteDataListItem(year, month, deptCode, tracksId);
                parent.parent.activity.tracks = result;
            }
        } catch (Exception e) {
            // fillInStackTrace records the trace without printing it; the exception is otherwise
            // dropped.
            e.fillInStackTrace();
        }

        // Posted after the catch, so the UI refreshes from activity.tracks whether the save
        // succeeded or not.
        parent.parent.activity.runOnUiThread(new RemoveTrackDoneRunnable(this));
    }
}
