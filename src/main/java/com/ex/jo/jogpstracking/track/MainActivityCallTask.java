/*
 * Runs MainActivity.refreshLocationUi and prints any exception, so a failure does not propagate to
 * the thread running this task.
 */
package com.ex.jo.jogpstracking.track;

class MainActivityCallTask implements Runnable {
    final MainActivity activity;

    MainActivityCallTask(MainActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            activity.refreshLocationUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
