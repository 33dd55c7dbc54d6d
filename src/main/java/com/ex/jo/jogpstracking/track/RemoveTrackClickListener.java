/*
 * Handles a pick from a list of split tracks. The item index selects an entry in
 * activity.splitTracks, and a non-cancelable confirm dialog then offers to remove it by passing it
 * to ConfirmRemoveClickListener.
 */
package com.ex.jo.jogpstracking.track;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ex.jo.jogpstracking.track.data.GpsTracks;

class RemoveTrackClickListener implements DialogInterface.OnClickListener {
    final MapEditActivity activity;

    RemoveTrackClickListener(MapEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is used directly as an index, so the list shown must match splitTracks in the same
        // order.
        GpsTracks del = activity.splitTracks.get(which);

        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.remove_selected_track))
                .setPositiveButton(android.R.string.ok,
                        new ConfirmRemoveClickListener(this, del))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show();
    }
}
