package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

/**
 * "Cancel" on the connection request dialog: declines the request and resets the dialog state,
 * as cancelling the dialog does, and frees the manager again.
 */
public class MainActivityDialogListener implements DialogInterface.OnClickListener {
	/** the reference of the main activity */
	final MainActivity activity;

	/** when false (an incoming request), the dialog timer and the update thread are stopped */
	private final boolean saveIgnoredOption;

	public MainActivityDialogListener(MainActivity main, boolean saveIgnoredOption) {
		this.activity = main;
		this.saveIgnoredOption = saveIgnoredOption;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppLog.info("MainActivity", "request dialog, cancel");
		if (!saveIgnoredOption) {
			MainActivity.stopDialogTimer(activity);
			ScreenShareService.startUpdateThread(false);
		}
		ServiceApplication.instance.coreManager.setSettingOn(false);
		ServiceApplication.instance.coreManager.setBusy(false);
		MainActivity.setDialogShowing(activity, false);
		MainActivity.setConfirmDialog(activity, null);
	}
}
