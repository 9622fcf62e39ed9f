package com.galvalia.screenshare.premium.activity;

/**
 * Ends the browser's process once the activity has finished (the service runs in its own).
 */
class ExitTask implements Runnable {
    final MainActivity activity;

    ExitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
