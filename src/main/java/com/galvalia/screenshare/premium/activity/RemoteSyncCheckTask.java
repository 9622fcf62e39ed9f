package com.galvalia.screenshare.premium.activity;

/**
 * After the peer asked for a page: with the peer connected, reads its state and sends ours;
 * otherwise asks for the connection.
 */
class RemoteSyncCheckTask implements Runnable {
    final MainActivity activity;

    RemoteSyncCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.destroyed) {
            return;
        }
        if (activity.isServiceAvailable()) {
            activity.refreshRemoteInfo();
            activity.sendRemoteSyncState();
            activity.updateTopBarColor();
        } else {
            activity.connectRemoteService(null);
        }
    }
}
