package unnamed;

import com.galvalia.screenshare.service.ServiceApplication;

class ConnectClickThread extends Thread {
	final ConnectClickListener owner;
	/** device information */
	private final DeviceInfo device;

	/**
	 * connect thread to connect selected device
	 * 
	 * @param info
	 *            device info
	 */
	ConnectClickThread(ConnectClickListener connectClickListener, DeviceInfo info) {
		super();
		owner = connectClickListener;
		device = info;
	}

	@Override
	public void run() {
		// Runs connectDevice off the UI thread for the device fixed when the listener was built.
		ServiceApplication.instance.coreManager.connectDevice(device);
	}
}
