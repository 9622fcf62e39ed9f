package unnamed;

import android.app.AlertDialog;

import com.galvalia.screenshare.ServiceResources;

class AlertDialogRunnable implements Runnable {
  final WirelessTypeDialog dialog;

  AlertDialogRunnable(WirelessTypeDialog paramWirelessTypeDialog) {
    this.dialog = paramWirelessTypeDialog;
  }

  /**
   * Shows the not-connected notice with one OK button. It creates a dialog, so it must run on the
   * UI thread.
   */
  public void run() {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.dialog.activity);
    localBuilder.setMessage(ServiceResources.getWifiNotConnected());
    localBuilder.setTitle(ServiceResources.getWirelessNetwork());
    localBuilder.setPositiveButton(ServiceResources.getOk(), new AlertDialogClickListener(this));
    localBuilder.create().show();
  }
}
