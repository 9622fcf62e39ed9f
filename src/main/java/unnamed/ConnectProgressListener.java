/*
 * Handles a dialog click by showing a cancelable, indeterminate progress dialog with the loading
 * tip. It then starts a thread that connects to the chosen device and dismisses that dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ConnectProgressListener implements DialogInterface.OnClickListener {
	/** owning activity */
	final MainActivity activity;
	private final DeviceInfo device;

	public ConnectProgressListener(MainActivity activity, DeviceInfo info) {
		this.activity = activity;
		device = info;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		ProgressDialog dialog = ProgressDialog
				.show(activity,
						"",
						com.galvalia.screenshare.ServiceResources
								.getLoadingTip(),
						true);
		dialog.setCancelable(true);
		// The connect runs on a new thread, so this click returns at once.
		new ConnectProgressThread(this, device, dialog).start();
	}
}
