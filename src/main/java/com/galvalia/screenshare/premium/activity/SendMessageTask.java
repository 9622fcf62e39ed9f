package com.galvalia.screenshare.premium.activity;

/**
 * Waits (up to 5 s) for the service to be bound, then, with the peer connected, reads its state,
 * starts its browser when asked to and sends our network state. Clears MainActivity.syncThread
 * when done, so the next sync can start.
 */
class SendMessageTask extends Thread {
    final MainActivity activity;
    private final boolean launch;

    SendMessageTask(MainActivity activity, boolean launch) {
        this.activity = activity;
        this.launch = launch;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < 20 && !activity.destroyed && !activity.remoteService.isBound(); i++) {
                Thread.sleep(250L);
            }
            if (!activity.destroyed && activity.isServiceAvailable()) {
                activity.refreshRemoteInfo();
                if (launch) {
                    activity.launchRemoteBrowser();
                }
                activity.sendRemoteSyncState();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            MainActivity.syncThread = null;
        }
    }
}
