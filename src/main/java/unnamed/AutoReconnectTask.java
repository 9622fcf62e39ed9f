/*
 * Background thread that tries an automatic device reconnect each time the shared reconnect lock
 * is notified. It first blocks for a notification, then loops under the lock. It acts only in
 * non-Wi-Fi mode with the screen on. It skips while a device scan runs or the service state is not
 * 1. Otherwise it calls autoReconnect if the core is ready, the service is on and no device is
 * connecting. Every path ends by waiting again, so each wake-up leads to at most one attempt.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

class AutoReconnectTask extends Thread {
    final ScreenShareManager service;
    
    public AutoReconnectTask(ScreenShareManager service) {
       this.service = service;
       setName("ScreenShareSettings-AutoReconnectTaskThread");
    }

    /**
     * Must be called while holding reconnectLock, because Object.wait requires the caller to own
     * that monitor; an interrupt is only printed, and the caller carries on as if woken.
     */
    private void awaitSignal() {
    	try {
            this.service.reconnectLock.wait();
         } catch (InterruptedException e) {
            e.printStackTrace(System.err);
         }
    }

    public void run() {
       synchronized(this.service.reconnectLock) {
          this.awaitSignal();
       }

       // The loop ends only once reconnectPending is true, checked after each wake-up.
       while(!this.service.reconnectPending) {
          Object lock = this.service.reconnectLock;
          synchronized(lock) {
             if(!ServiceConfig.isWifiMode() && ServiceApplication.instance.isScreenOn()) {
                if(DeviceManager.getInstance().deviceSearch.isScanning() || this.service.serviceState != 1) {
                   this.awaitSignal();
                   continue;
                }

                AppLog.info("ScreenShareSettings",
                		"AutoReconnectTask, Before reconnect");
                if(ServiceApplication.instance.coreManager.isReady() && this.service.isOn() && this.service.serviceState == 1 && DeviceManager.getInstance().isNoDeviceConnecting()) {
                   AppLog.info("ScreenShareSettings",
                		   "AutoReconnectTask, autoReconnect() begin");
                   DeviceManager.getInstance().autoReconnect();
                   AppLog.info("ScreenShareSettings",
                		   "AutoReconnectTask, autoReconnect() end");
                }

                this.awaitSignal();
                continue;
             }

             AppLog.info("ScreenShareSettings",
            		"AutoReconnectTask, dont need reconnect, isServer = " + ServiceConfig.isWifiMode() + ", ScreenOn = " + ServiceApplication.instance.isScreenOn());
             this.awaitSignal();
          }
       }

    }
 }
