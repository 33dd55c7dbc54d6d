/*
 * On a long press on a track row, shows an untitled, non-cancelable dialog with a single delete
 * item and a cancel button. Picking the item passes the pressed track to
 * DeleteTrackDialogListener.
 */
package com.ex.jo.jogpstracking.track;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ex.jo.jogpstracking.track.data.GpsTracks;


class DataListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DataListActivity activity;

    DataListItemLongClickListener(DataListActivity act) {
        activity = act;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GpsTracks tc = activity.tracks.get(position);
        String[] items = {activity.getString(R.string.delete)};
        AlertDialog.Builder ab = new AlertDialog.Builder(activity).setTitle("");
        ab.setItems(items,
                new DeleteTrackDialogListener(this, tc)).setNegativeButton(
                android.R.string.cancel, null).setCancelable(false).show();
        // Returning true consumes the long press, so the ordinary item click does not fire as
        // well.
        return true;
    }
}
