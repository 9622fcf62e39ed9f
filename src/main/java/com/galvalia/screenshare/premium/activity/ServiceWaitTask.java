/*
 * Polls on the activity's UI handler every 250 ms until the remote service stops connecting, then
 * restores the saved session once; it stops without restoring if the activity is destroyed.
 */
package com.galvalia.screenshare.premium.activity;

import android.os.Bundle;

/**
 * Restores the session once the service connection is no longer being set up.
 */
class ServiceWaitTask implements Runnable {
    final MainActivity activity;
    private final Bundle savedState;

    ServiceWaitTask(MainActivity activity, Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        if (activity.destroyed) {
            return;
        }
        if (activity.remoteService.isConnecting()) {
            // Re-posts this same instance, so the saved bundle is kept across polls.
            activity.uiHandler.postDelayed(this, 250L);
        } else {
            activity.restoreSession(savedState, true);
        }
    }
}
