/*
 * On OK, marks the activity as showing no dialog and drops its not-connected dialog reference. A
 * later device tap can then open that dialog again.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class DialogOkListener implements DialogInterface.OnClickListener {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of OkListener
	 * 
	 * @param activity
	 *            target activity reference
	 */
	public DialogOkListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.setDialogShowing(activity, false);
		MainActivity.setNotConnectedDialog(activity, null);
	}
}
