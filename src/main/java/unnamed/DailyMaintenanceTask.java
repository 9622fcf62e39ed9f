package unnamed;

import java.util.TimerTask;

class DailyMaintenanceTask extends TimerTask {
    final ScreenShareManager service;
    /**
     * 86400000 ms = 24 × 60 × 60 × 1000, one day.
     */
    private long intervalMillis = 86400000L;

    DailyMaintenanceTask(ScreenShareManager service) {
       this.service = service;
    }

    public void run() {
       if(this.service.serviceState == 3 && this.service.hasActiveApp()) {
          long lastUpdate = DeviceUtils.getLastUpdateTime();
          // Resends device info only in state 3 with an active app, and only when the last
          // update is more than a day old.
          if(System.currentTimeMillis() - lastUpdate > this.intervalMillis) {
             DeviceUtils.sendDeviceInfoAsync();
          }
       }

    }
 }
