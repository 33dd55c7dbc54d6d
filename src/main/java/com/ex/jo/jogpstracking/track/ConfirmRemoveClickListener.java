/*
 * Handles the confirm button of the remove-track dialog. It posts a progress dialog to the UI
 * thread, then starts RemoveTrackRunnable on a new thread, which works on the activity and the
 * chosen tracks held here.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

class ConfirmRemoveClickListener implements DialogInterface.OnClickListener {
    final RemoveTrackClickListener parent;
    final GpsTracks tracks;

    ConfirmRemoveClickListener(RemoveTrackClickListener parent, GpsTracks tracks) {
        this.parent = parent;
        this.tracks = tracks;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.runOnUiThread(new ShowSavingDialogRunnable(this));
        new Thread(new RemoveTrackRunnable(this)).start();
    }
}
