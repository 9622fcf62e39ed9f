package unnamed;

class StopConnectingThread extends Thread {
	final AppSettings owner;
	/** device information */
	private final DeviceInfo device;

	/**
	 * thread to stop connecting to the selected device
	 * 
	 * @param info
	 *            device info
	 */
	StopConnectingThread(AppSettings appSettings, DeviceInfo info) {
		super();
		owner = appSettings;
		device = info;
	}

	@Override
	public void run() {
		// Clears waiting-confirm with the label for the current network type before the disconnect
		// by address, both off the calling thread.
		ScreenShareManager.getInstance().setWaitingConfirm(false,
				device.getLabel(ScreenShareManager.getInstance().getNetworkType()));
		ScreenShareManager.getInstance().disconnectDevice(device.address);
	}
}
