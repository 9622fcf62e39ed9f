/*
 * Timer task that finds registered client apps whose callbacks are no longer live and cleans up
 * after them. Under the callback lock it first snapshots the package names held in the cookies of
 * the current broadcast callbacks. Then, under the lock on the registration map, it checks every
 * registered name against that snapshot. The check runs only when the last activity is less than
 * the interval old and the service reports a connection.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ScreenShareServiceCallback;
import com.galvalia.screenshare.service.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class CrashCheckTask extends TimerTask {
    /**
     * Ten seconds; run skips the check when the last activity is this old or older.
     */
    private static int checkIntervalMs = 10 * 1000;

    CrashCheckTask() {
    }

    private void checkCrashedApps() {
        List<String> activeList = new ArrayList<String>();

        synchronized (ScreenShareService.getCallbackLock()) {
            // beginBroadcast gives the number of callbacks to walk, and it is paired with the
            // finishBroadcast call after the loop.
            int count = ScreenShareService.getCallbacks().beginBroadcast();
            for (int i = 0; i < count; i++) {
                ScreenShareServiceCallback callback = (ScreenShareServiceCallback) ScreenShareService.getCallbacks().getBroadcastItem(i);
                if (callback != null) {
                    try {
                        // The cookie is the ConnectionInfo stored with the callback, and its
                        // packageName is what the registration map is keyed by.
                        ConnectionInfo info = (ConnectionInfo) ScreenShareService.getCallbacks().getBroadcastCookie(i);
                        if (info != null) {
                            activeList.add(info.packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            ScreenShareService.getCallbacks().finishBroadcast();
        }

        // Any registered name missing from the live list gets its device deactivated, is
        // forgotten, and event 102 is sent with its JSON.
        synchronized (ScreenShareService.getRemoteRegisterInfos()) {
            Iterator<String> names = ScreenShareService.getRemoteRegisterInfos().keySet().iterator();
            while (names.hasNext()) {
                String name = names.next();
                if (!activeList.contains(name)) {
                    AppLog.info(ScreenShareService.class.getSimpleName(), "checkApp, checkAppList, crashed app = " + name);

                    ScreenShareService.manager.deactivateApp(name);

                    ConnectionInfo info = (ConnectionInfo) ScreenShareService.getRemoteRegisterInfos().get(name);
                    // Removing through the iterator lets the map shrink during iteration without a
                    // ConcurrentModificationException, and the info is fetched just before so it
                    // is still available for the result.
                    names.remove();
                    if (info != null) {
                        ScreenShareService.getConnection().sendResult(102, info.toJson());
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Example: if the last activity was 4000 ms ago, that is under 10000, so the check runs
        // when connected; at 12000 ms ago the task does nothing.
        if (System.currentTimeMillis() - ScreenShareService.getLastActivityTime() < checkIntervalMs) {
            if (!ScreenShareService.isConnected()) {
                return;
            }

            checkCrashedApps();
        }
    }
}
