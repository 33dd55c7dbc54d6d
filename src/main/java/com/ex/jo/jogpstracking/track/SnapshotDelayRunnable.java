package com.ex.jo.jogpstracking.track;

class SnapshotDelayRunnable implements Runnable {
    final ShareTrackDialogListener parent;

    SnapshotDelayRunnable(ShareTrackDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            // Sleeps 200 ms before passing a SnapshotShareCallback to googleMap.snapshot. An interrupt
            // skips the request.
            Thread.sleep(200);
            parent.activity.googleMap.snapshot(new SnapshotShareCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
