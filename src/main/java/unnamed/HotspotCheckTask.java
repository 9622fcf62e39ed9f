/*
 * Timer task that polls the hotspot state, but only while the manager uses Wi-Fi and the core
 * manager has Wi-Fi marked off, and reports each change once: code 16 when the hotspot turns on
 * and code 10 when it turns off. The two counters act as edge flags, so repeated runs in the same
 * state send nothing. Each run holds the service sync lock.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

import java.util.TimerTask;

public class HotspotCheckTask extends TimerTask {
    /**
     * Value 1 means the event for that state has not been sent yet; both start at 1, so the first
     * run reports whichever state it finds.
     */
    private int enabledCount = 1;
    private int disabledCount = 1;

    HotspotCheckTask() {
    }

    @Override
    public void run() {
        synchronized (ScreenShareService.getSyncLock()) {
            // network type 0 is Wi-Fi
            if ((ScreenShareManager.getInstance().getNetworkType() == 0)
                    && !ServiceApplication.HelperInstance.coreManager.isWifiEnable()) {
                if (DeviceUtils.isHotspotEnabled()) {
                    if (enabledCount == 1) {
                        AppLog.info(ScreenShareService.class.getSimpleName(), "CheckHotspot, hotspot enabled");
                        ScreenShareService.sendResultMessage(16, null);
                        // Setting this to 2 and the other back to 1 blocks repeats of 16 until a
                        // disabled run has sent 10.
                        enabledCount = 2;
                        disabledCount = 1;
                    }
                } else if (disabledCount == 1) {
                    AppLog.info(ScreenShareService.class.getSimpleName(), "CheckHotspot, hotspot disabled");
                    ScreenShareService.sendResultMessage(10, null);
                    enabledCount = 1;
                    disabledCount = 2;
                }
            }
        }
    }
}
