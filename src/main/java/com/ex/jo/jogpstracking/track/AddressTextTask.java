/*
 * Runnable posted to the UI thread that copies the shared MainActivity.addressString into
 * addressView, logging any exception instead of throwing it.
 */
package com.ex.jo.jogpstracking.track;

class AddressTextTask implements Runnable {
    final LocationUpdateTask task;

    AddressTextTask(LocationUpdateTask task) {
        this.task = task;
    }

    public void run() {
        try {
            MainActivity.addressView.setText(MainActivity.addressString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
