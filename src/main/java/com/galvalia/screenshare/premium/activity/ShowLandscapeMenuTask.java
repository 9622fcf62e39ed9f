package com.galvalia.screenshare.premium.activity;

/**
 * Shows the options menu again after a turn to landscape.
 */
class ShowLandscapeMenuTask implements Runnable {
    final MainActivity activity;

    ShowLandscapeMenuTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed) {
            activity.showMenuForOrientation();
        }
    }
}
