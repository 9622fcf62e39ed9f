/*
 * Handles cancellation of the main activity's confirmation dialog. It turns the core manager's
 * setting off, marks the dialog as no longer showing and clears the stored dialog on the activity.
 * When serviceRunning is false, it first stops the dialog timer and calls startUpdateThread with
 * false.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
	/** the reference of the main activity */
	final MainActivity activity;

	/** when false, cancelling also stops the dialog timer and the update thread */
	private final boolean serviceRunning;

	public DialogCancelListener(MainActivity main, boolean service_running) {
		this.activity = main;
		this.serviceRunning = service_running;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AppLog.info("MainActivity", "dialog cancel   ..... ");
		if (!serviceRunning) {
			MainActivity.stopDialogTimer(activity);
			ScreenShareService.startUpdateThread(false);
		}
		ServiceApplication.instance.coreManager.setSettingOn(false);
		MainActivity.setDialogShowing(activity, false);
		MainActivity.setConfirmDialog(activity, null);
	}
}
