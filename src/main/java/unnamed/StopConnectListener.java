package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class StopConnectListener implements DialogInterface.OnClickListener {
	/** owning activity */
	final MainActivity activity;
	private final DeviceInfo device;

	public StopConnectListener(MainActivity activity, DeviceInfo info) {
		this.activity = activity;
		device = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The stop runs on a new thread, so the dialog click returns at once.
		new StopConnectClickThread(this, device).start();
	}
}
