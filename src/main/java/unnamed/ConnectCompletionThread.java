/*
 * Finishes a confirm-dialog flow on its own thread. With reconnect set it asks the core manager to
 * connect to the device address; otherwise it stops the activity's dialog timer and starts the
 * update thread. Either way it then clears the confirm dialog, marks the core manager not busy,
 * dismisses the progress dialog and records that no dialog is showing.
 */
package unnamed;

import android.app.ProgressDialog;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

class ConnectCompletionThread extends Thread {
  final NotConnectedClickListener owner;
  private final boolean reconnect;
  private final DeviceInfo device;
  private final ProgressDialog progressDialog;

  ConnectCompletionThread(NotConnectedClickListener owner, boolean reconnect, DeviceInfo device, ProgressDialog progressDialog) {
    this.owner = owner;
    this.reconnect = reconnect;
    this.device = device;
    this.progressDialog = progressDialog;
  }

  public void run() {
    if (this.reconnect)
      ServiceApplication.HelperInstance.coreManager.connectTo(this.device.address);
    else {
      MainActivity.stopDialogTimer(this.owner.activity);
      ScreenShareService.startUpdateThread(true);
    }
    MainActivity.setConfirmDialog(this.owner.activity, null);
    ServiceApplication.HelperInstance.coreManager.setBusy(false);
    // A failing dismiss is only printed, so the dialog-showing flag below is still reset.
    try {
      this.progressDialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
    MainActivity.setDialogShowing(this.owner.activity, false);
  }
}
