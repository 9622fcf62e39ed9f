package com.galvalia.screenshare.premium.activity;

/**
 * Shows the options menu again after a turn to portrait.
 */
class ShowPortraitMenuTask implements Runnable {
    final MainActivity activity;

    ShowPortraitMenuTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed) {
            activity.showMenuForOrientation();
        }
    }
}
