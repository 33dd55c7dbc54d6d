/*
 * Receives the choice from the long-press dialog; item 0 asks DataListActivity to delete the track
 * by its sequence number and timestamp.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

class DeleteTrackDialogListener implements DialogInterface.OnClickListener {
    final DataListItemLongClickListener listener;
    final GpsTracks track;

    DeleteTrackDialogListener(DataListItemLongClickListener lis, GpsTracks trc) {
        listener = lis;
        track = trc;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            // Index 0 is the only item the dialog offers; any other value is ignored.
            case 0:
                listener.activity.deleteTrack(track.getSequenceNumber(), track.getTimestamp());
                break;
        }
    }
}
