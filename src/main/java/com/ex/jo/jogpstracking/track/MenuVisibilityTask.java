package com.ex.jo.jogpstracking.track;

import com.ex.jo.jogpstracking.track.service.JoGpsTrackerService;

class MenuVisibilityTask implements Runnable {
    final MainActivity activity;

    MenuVisibilityTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows menu_group2 while the service is stopped and hides it otherwise. Does nothing before
     * the menu exists.
     */
    public void run() {
        try {
            if (JoGpsTrackerService.stopped) {
                if (this.activity.optionsMenu != null) {
                    this.activity.optionsMenu.setGroupVisible(R.id.menu_group2, true);
                }
            } else if (this.activity.optionsMenu != null) {
                this.activity.optionsMenu.setGroupVisible(R.id.menu_group2, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
