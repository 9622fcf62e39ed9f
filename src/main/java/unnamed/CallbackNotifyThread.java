/*
 * Wakes the service's wake-lock releaser thread, if one exists, while holding the service dialog
 * lock.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;

public class CallbackNotifyThread extends Thread {
    @Override
    public void run() {
        synchronized (ScreenShareService.getDialogLock()) {
            if (ScreenShareService.getWakeLockReleaser() != null) {
                ScreenShareService.getWakeLockReleaser().wakeUp();
            }
        }
    }
}
