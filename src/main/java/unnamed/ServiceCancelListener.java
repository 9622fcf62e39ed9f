/*
 * When the dialog is cancelled, turns the setting off through the core manager. It then clears the
 * activity's dialog-showing flag and its not-connected dialog reference.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

public class ServiceCancelListener implements DialogInterface.OnCancelListener {
    /** owning activity */
    final MainActivity activity;

    /**
     * constructor of cancel listener
     *
     * @param activity
     *            target activity
     */
    public ServiceCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.info("MainActivity", "dialog cancel   ..... ");
        // Turning the setting off here means cancelling ends the same way as pressing the button
        // handled by ServiceOkListener.
        ServiceApplication.instance.coreManager.setSettingOn(false);
        // reset is showing dialog
        MainActivity.setDialogShowing(activity, false);
        // reset dialog connect
        MainActivity.setNotConnectedDialog(activity, null);
    }
}
