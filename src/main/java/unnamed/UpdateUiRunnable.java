package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

/**
 * Runs on the UI thread after the service is switched on or off to restart the activity's device load task.
 */
class UpdateUiRunnable implements Runnable {
    final ServiceSwitchThread task;

    UpdateUiRunnable(ServiceSwitchThread task) {
       this.task = task;
    }

    public void run() {
       MainActivity.startDeviceLoadTask(this.task.activity);
    }
 }
