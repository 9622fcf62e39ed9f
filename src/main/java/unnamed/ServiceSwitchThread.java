/*
 * Background thread that switches the core service on or off while holding the activity's scan
 * lock, then posts UpdateUiRunnable to the UI thread and closes the progress dialog. If the
 * activity is closing, it skips the switch and only closes the dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

public class ServiceSwitchThread extends Thread {
    final MainActivity activity;
    private final ProgressDialog progressDialog;
    private final boolean turnOn;

    public ServiceSwitchThread(MainActivity activity, ProgressDialog progressDialog, boolean turnOn) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.turnOn = turnOn;
    }

    public void run() {
        try {
            // The closing check and the switch happen under one hold of the scan lock, so they are
            // ordered against other code that takes that lock.
            synchronized(MainActivity.getScanLock(this.activity)) {
                if(MainActivity.isClosing(this.activity)) {
                    if(this.progressDialog.isShowing()) {
                        try {
                            this.progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                }

                ServiceApplication.instance.coreManager.switchService(this.turnOn);
                this.activity.runOnUiThread(new UpdateUiRunnable(this));
            }

            if(this.progressDialog.isShowing()) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
 }
