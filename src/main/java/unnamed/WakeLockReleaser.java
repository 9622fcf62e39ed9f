/*
 * Background thread that loops forever: it releases the service wake lock once the lock is no
 * longer needed, then waits up to five seconds or until wakeUp notifies it. canRelease decides
 * what counts as needed. While the manager's service state is 3, a Bluetooth link keeps the lock
 * only if activity was recent and an app is active, and a Wi-Fi link keeps it while any app is
 * active; any other state or network type lets it go. Release takes the service wake-lock monitor
 * and clears the stored reference, so each lock is released once.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

public class WakeLockReleaser extends Thread {
    private int timeoutMs = 5000;

    public WakeLockReleaser() {
        super();
        setName("ScreenShareService-ReleaseWakeLockThread");
    }

    private static boolean canRelease() {
        boolean needRelease = true;
        int networkType = ScreenShareService.manager.getNetworkType();
        // service state 3 is connected; network type 1 is Bluetooth, 0 is Wi-Fi
        if (ScreenShareService.manager.getServiceState() == 3) {
            if (networkType == 1) {
                // Example: if getTimeout returned 30000, activity 20000 ms ago with an active app
                // keeps the lock, while activity 40000 ms ago lets it go.
                if ((System.currentTimeMillis() - ScreenShareService.getLastActivityTime() < ScreenShareService.getTimeout())
                        && ScreenShareService.manager.hasActiveApp()) {
                    needRelease = false;
                }
            } else if (networkType == 0) {
                needRelease = !ScreenShareService.manager.hasActiveApp();
            }
        }
        return needRelease;
    }

    private static void releaseWakeLock() {
        try {
            synchronized (ScreenShareService.getWakeLockMonitor()) {
                AppLog.info(ScreenShareService.class.getSimpleName(), "releaseWakeLock enter");
                // Checked again under the monitor, since the check in run was made without holding
                // it.
                if (ScreenShareService.getWakeLock() != null) {
                    AppLog.info(ScreenShareService.class.getSimpleName(), "releaseWakeLock do");
                    ScreenShareService.getWakeLock().release();
                    ScreenShareService.setWakeLock(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Notifying on this object ends the timed wait in run early, so the release check repeats at
     * once.
     */
    public void wakeUp() {
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                if ((ScreenShareService.getWakeLock() != null) && canRelease()) {
                    releaseWakeLock();
                }
                try {
                    // wait gives up this thread's monitor while sleeping, which is what lets
                    // wakeUp enter its synchronized block.
                    wait(timeoutMs);
                } catch (InterruptedException e) {
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
