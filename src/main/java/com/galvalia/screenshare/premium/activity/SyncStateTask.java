package com.galvalia.screenshare.premium.activity;

/**
 * Tells the peer whether this device's network is up ("ON" or "OFF").
 */
class SyncStateTask implements Runnable {
    final MainActivity activity;
    private final String state;

    SyncStateTask(MainActivity activity, String state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        if (!activity.destroyed && activity.isServiceAvailable()) {
            activity.remoteService.sendData(-682, state.getBytes());
        }
    }
}
