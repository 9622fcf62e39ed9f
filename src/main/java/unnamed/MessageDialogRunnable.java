/*
 * Shows an alert dialog on the activity reached through the WifiSwitchRunnable's dialog. The
 * message comes from getOpenWifiTip, with the wireless-network title and an OK button; as a
 * Runnable it can be posted to run later.
 */
package unnamed;

import android.app.AlertDialog;

import com.galvalia.screenshare.ServiceResources;

class MessageDialogRunnable implements Runnable {
  final WifiSwitchRunnable switchRunnable;

  MessageDialogRunnable(WifiSwitchRunnable switchRunnable) {
    this.switchRunnable = switchRunnable;
  }

  public void run() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.switchRunnable.dialog.activity);
    builder.setMessage(ServiceResources.getOpenWifiTip());
    builder.setTitle(ServiceResources.getWirelessNetwork());
    builder.setPositiveButton(ServiceResources.getOk(), new MessageDialogClickListener(this));
    builder.create().show();
  }
}
