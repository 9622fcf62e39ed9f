package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

/**
 * Runs on the UI thread after a connect to restart the activity's device load task.
 */
class UpdateUiRunnable implements Runnable {
    final ConnectThread task;

    UpdateUiRunnable(ConnectThread task) {
       this.task = task;
    }

    public void run() {
       MainActivity.startDeviceLoadTask(this.task.activity);
    }
 }
