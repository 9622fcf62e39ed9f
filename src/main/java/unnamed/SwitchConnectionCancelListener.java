package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

/**
 * Cancelling the not-connected dialog clears the showing flag and the stored dialog, so a later
 * click can show it again.
 */
public class SwitchConnectionCancelListener implements DialogInterface.OnCancelListener {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of cancel listener
	 * 
	 * @param activity
	 *            target activity
	 */
	public SwitchConnectionCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AppLog.info("MainActivity", "dialog cancel   ..... ");
		// reset is showing dialog
		MainActivity.setDialogShowing(activity, false);
		// reset dialog connect
		MainActivity.setNotConnectedDialog(activity, null);
	}
}
