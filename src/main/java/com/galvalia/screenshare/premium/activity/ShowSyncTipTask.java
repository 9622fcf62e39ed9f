package com.galvalia.screenshare.premium.activity;

import android.view.View;

/**
 * Shows the sync tip at the sync button that is on screen, while the activity is in front.
 */
class ShowSyncTipTask implements Runnable {
    final MainActivity activity;

    ShowSyncTipTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.paused || activity.destroyed || activity.syncTip.isShowing()) {
            return;
        }
        View anchor = activity.syncButton;
        if (!anchor.isShown() && activity.fakeSyncButton != null) {
            anchor = activity.fakeSyncButton;
        }
        if (anchor.isShown()) {
            activity.syncTip.show(anchor);
        }
    }
}
