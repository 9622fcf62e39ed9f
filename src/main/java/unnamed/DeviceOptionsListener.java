/*
 * Passes the chosen option index and the device to a new thread, so the disconnect or forget work
 * does not run in the dialog's click callback.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class DeviceOptionsListener implements DialogInterface.OnClickListener {
	/** owning activity */
	final MainActivity activity;
	private final DeviceInfo device;

	public DeviceOptionsListener(MainActivity activity, DeviceInfo info) {
		this.activity = activity;
		device = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DeviceOptionsThread(this, which, device).start();
	}
}
