package unnamed;

import android.app.ProgressDialog;

import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

class ConnectProgressThread extends Thread {
	final ConnectProgressListener owner;
	/** connection target device information */
	private final DeviceInfo device;

	/** dialog to show when connection */
	private final ProgressDialog dialog;

	/**
	 * thread to connection
	 * 
	 * @param info
	 *            device information
	 * @param progress
	 *            dialog to show
	 */
	ConnectProgressThread(ConnectProgressListener connectProgressListener,
			DeviceInfo info, ProgressDialog progress) {
		super();
		owner = connectProgressListener;
		device = info;
		dialog = progress;
	}

	@Override
	public void run() {
		// connectTo blocks this worker thread, not the UI thread. Errors from dismiss are caught,
		// so the confirm flag is still cleared afterwards.
		ServiceApplication.instance.coreManager.connectTo(device.address);
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainActivity.setConfirmShowing(owner.activity, false);
	}
}
