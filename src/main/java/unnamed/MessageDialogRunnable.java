package unnamed;

import android.app.AlertDialog;

import com.galvalia.screenshare.ServiceResources;

class MessageDialogRunnable implements Runnable {
  final WifiSwitchRunnable dialog;

  MessageDialogRunnable(WifiSwitchRunnable paramWifiSwitchRunnable) {
    this.dialog = paramWifiSwitchRunnable;
  }

  /**
   * Shows the Wi-Fi tip with a single OK button. It creates a dialog, so it must be posted to the
   * UI thread.
   */
  public void run() {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.dialog.dialog.activity);
    localBuilder.setMessage(ServiceResources.getOpenWifiTip());
    localBuilder.setTitle(ServiceResources.getWirelessNetwork());
    localBuilder.setPositiveButton(ServiceResources.getOk(), new MessageDialogClickListener(this));
    localBuilder.create().show();
  }
}
