/*
 * Worker-thread body for SelectTrackClickListener. It deletes the stored entry keyed by the
 * listener's year, month, deptCode and tracksId, then posts FinishSelectRunnable even if the
 * delete threw.
 */
package com.ex.jo.jogpstracking.track;

import com.ex.jo.jogpstracking.track.data.SimpleDataCenter;

class SelectTrackRunnable implements Runnable {
    final SelectTrackClickListener owner;

    SelectTrackRunnable(SelectTrackClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            SimpleDataCenter.getInstance().deleteDataListItem(
                    owner.year, owner.month, owner.deptCode, owner.tracksId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.activity.runOnUiThread(new FinishSelectRunnable(this));
    }
}
