/*
 * Positive-button handler for the not-connected dialog: it shows an indeterminate loading dialog
 * and starts a new ConnectCompletionThread with the retry flag, the device and that progress
 * dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class NotConnectedClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final boolean retry;
    private final DeviceInfo device;

    public NotConnectedClickListener(MainActivity activity, boolean retry, DeviceInfo device) {
        this.activity = activity;
        this.retry = retry;
        this.device = device;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        ProgressDialog progressDialog = ProgressDialog.show(this.activity, "", ServiceResources.getLoadingTip(), true);
        // Cancelable, so the back key can close the spinner while the thread runs.
        progressDialog.setCancelable(true);
        AppLog.info("MainActivity", "notConnectedDialog;setPositiveButton");
        (new ConnectCompletionThread(this, this.retry, this.device, progressDialog)).start();
    }
 }
