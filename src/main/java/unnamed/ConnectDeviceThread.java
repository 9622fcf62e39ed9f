package unnamed;

class ConnectDeviceThread extends Thread {
	final AppSettings owner;
	/** device information */
	private final DeviceInfo device;

	/**
	 * connect thread to connect selected device
	 * 
	 * @param info
	 *            device info
	 */
	ConnectDeviceThread(AppSettings appSettings, DeviceInfo info) {
		super();
		owner = appSettings;
		device = info;
	}

	@Override
	public void run() {
		// Clears waiting-confirm with the label for the current network type before the reconnect
		// by address, both off the calling thread.
		ScreenShareManager.getInstance().setWaitingConfirm(false,
				device.getLabel(ScreenShareManager.getInstance().getNetworkType()));
		ScreenShareManager.getInstance().disconnectDevice(device.address);
	}
}
