package unnamed;

import com.galvalia.screenshare.service.ServiceApplication;

class StopConnectClickThread extends Thread {
	final StopConnectListener owner;
	/** device information */
	private final DeviceInfo device;

	/**
	 * thread to stop connecting to the selected device
	 * 
	 * @param info
	 *            device info
	 */
	StopConnectClickThread(StopConnectListener stopConnectListener, DeviceInfo info) {
		super();
		owner = stopConnectListener;
		device = info;
	}

	@Override
	public void run() {
		// Runs stopConnecting off the UI thread for the device fixed when the listener was built.
		ServiceApplication.instance.coreManager.stopConnecting(device);
	}
}
