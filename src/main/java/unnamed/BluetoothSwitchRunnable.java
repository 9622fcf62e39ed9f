/*
 * Worker that switches the network type to Bluetooth (type 1) off the UI thread, then closes the
 * progress dialog. If Bluetooth is off it only asks to enable it. Otherwise it forwards the
 * service state to 1 with reason 10, resets the connection, waits two seconds, resets again and
 * restarts discovery and search.
 */
package unnamed;

import android.app.ProgressDialog;

import com.galvalia.screenshare.service.AppLog;

class BluetoothSwitchRunnable implements Runnable {
    final WirelessTypeDialog dialog;
    private final ProgressDialog progressDialog;

    BluetoothSwitchRunnable(WirelessTypeDialog dialog, ProgressDialog progressDialog) {
       this.dialog = dialog;
       this.progressDialog = progressDialog;
    }

    public void run() {
       ScreenShareManager.getInstance().setNetworkType(1);
       if(!DeviceUtils.isBluetoothEnabled()) {
          AppLog.info("MainActivity", "changeWirelessType, bt_enabled = " + DeviceUtils.enableBluetooth());
       } else {
          AppLog.info("MainActivity", "changeWirelessType, Switching network to BT, setServiceState");
          ScreenShareManager.getInstance().forwardServiceState(ScreenShareManager.getInstance().getServiceState(), 1, 10, "");
          ScreenShareManager.getInstance().resetConnectionEnv();

          try {
             // The pause separates the two connection resets; an interrupt only cuts it short.
             Thread.sleep(2000L);
          } catch (InterruptedException e) {
             e.printStackTrace();
          }

          ScreenShareManager.getInstance().resetConnectionEnv();
          ScreenShareManager.getInstance().resetDiscoverEnv(false, true);
          ScreenShareManager.getInstance().startSearch(true);
       }

       // Any exception from dismissing is printed and swallowed, so the runnable always finishes.
       try {
          if(this.progressDialog.isShowing()) {
             this.progressDialog.dismiss();
          }
       } catch (Exception e) {
          e.printStackTrace();
       }

    }
 }
