package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ConnectClickListener implements DialogInterface.OnClickListener {
	/** owning activity */
	final MainActivity activity;
	private final DeviceInfo device;

	public ConnectClickListener(MainActivity activity, DeviceInfo info) {
		this.activity = activity;
		device = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The connect runs on a new thread, so the dialog click returns at once.
		new ConnectClickThread(this, device).start();
	}
}
