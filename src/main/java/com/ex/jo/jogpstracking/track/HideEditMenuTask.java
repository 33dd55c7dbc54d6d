/*
 * Hides the edit_menu_group0 items in MapEditActivity's options menu. TrackSaveFinishTask posts it
 * when the saved track came from a KML import path.
 */
package com.ex.jo.jogpstracking.track;

class HideEditMenuTask implements Runnable {
    final TrackSaveFinishTask finishTask;

    HideEditMenuTask(TrackSaveFinishTask task) {
        finishTask = task;
    }

    @Override
    public void run() {
        try {
            // The null check skips the call while the activity holds no menu; other errors are
            // only printed.
            if (finishTask.saveTask.saveListener.activity.optionsMenu != null)
                finishTask.saveTask.saveListener.activity.optionsMenu.setGroupVisible(
                        R.id.edit_menu_group0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
