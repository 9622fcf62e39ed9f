/*
 * Builds and shows an alert dialog on the activity held by a WirelessTypeDialog, using
 * ServiceResources for the message, the title and an OK button. As a Runnable it can be posted to
 * run later.
 */
package unnamed;

import android.app.AlertDialog;

import com.galvalia.screenshare.ServiceResources;

class AlertDialogRunnable implements Runnable {
  final WirelessTypeDialog dialog;

  AlertDialogRunnable(WirelessTypeDialog dialog) {
    this.dialog = dialog;
  }

  public void run() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.dialog.activity);
    builder.setMessage(ServiceResources.getWifiNotConnected());
    builder.setTitle(ServiceResources.getWirelessNetwork());
    builder.setPositiveButton(ServiceResources.getOk(), new AlertDialogClickListener(this));
    builder.create().show();
  }
}
