/*
 * Dismisses and forgets the activity's progress dialog when it receives message -1. Any other
 * message code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ProgressHandler extends Handler {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of the progress handler
	 * 
	 * @param activity
	 *            target activity
	 */
	public ProgressHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case -1:
			// dismiss the progress dialog
			try {
				// Skipped while the activity is closing or when no dialog is set. If dismiss
				// throws, the exception is printed and the reference is left set.
				if (!MainActivity.isClosing(activity)
						&& (MainActivity.getProgressDialog(activity) != null)) {
					MainActivity.getProgressDialog(activity).dismiss();
					MainActivity.setProgressDialog(activity, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
