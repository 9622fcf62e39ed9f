/*
 * Worker that switches the network type to Wi-Fi (type 0), then closes the progress dialog. If
 * neither Wi-Fi is active nor the hotspot enabled, it posts a message dialog to the UI thread and
 * disconnects for network loss. If Wi-Fi is active but not connected, it has the wireless dialog
 * refresh on the UI thread. Otherwise it restarts discovery.
 */
package unnamed;

import android.app.ProgressDialog;

class WifiSwitchRunnable implements Runnable {
    final WirelessTypeDialog dialog;
    private final ProgressDialog progressDialog;

    WifiSwitchRunnable(WirelessTypeDialog dialog, ProgressDialog progressDialog) {
       this.dialog = dialog;
       this.progressDialog = progressDialog;
    }

    public void run() {
       ScreenShareManager.getInstance().setNetworkType(0);
       if(!DeviceUtils.isWifiActive(this.dialog.activity) && !DeviceUtils.isHotspotEnabled()) {
          this.dialog.activity.runOnUiThread(new MessageDialogRunnable(this));
          ScreenShareManager.getInstance().disconnectForNetworkLoss();
       } else if(DeviceUtils.isWifiActive(this.dialog.activity) && !DeviceUtils.isWifiConnected(this.dialog.activity)) {
          this.dialog.refreshOnUi();
       } else {
          // Otherwise the same sequence as the Bluetooth switch: forward state, reset, wait 2 s,
          // reset, then reset discovery and start the search.
          ScreenShareManager.getInstance().forwardServiceState(ScreenShareManager.getInstance().getServiceState(), 1, 10, "");
          ScreenShareManager.getInstance().resetConnectionEnv();

          try {
             Thread.sleep(2000L);
          } catch (InterruptedException e) {
             e.printStackTrace();
          }

          ScreenShareManager.getInstance().resetConnectionEnv();
          ScreenShareManager.getInstance().resetDiscoverEnv(false, true);
          ScreenShareManager.getInstance().startSearch(true);
       }

       try {
          if(this.progressDialog.isShowing()) {
             this.progressDialog.dismiss();
          }
       } catch (Exception e) {
          e.printStackTrace();
       }

    }
 }
