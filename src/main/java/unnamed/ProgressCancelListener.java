package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of cancel listener
	 * 
	 * @param activity
	 *            target
	 */
	public ProgressCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling clears only the confirm flag; the not-connected dialog state is left as it
		// is.
		AppLog.info("MainActivity", "dialog cancel   ..... ");
		// reset is showing confirm
		MainActivity.setConfirmShowing(activity, false);
	}
}
