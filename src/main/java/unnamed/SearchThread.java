package unnamed;

import java.util.ArrayList;

import com.galvalia.screenshare.service.AppLog;

/**
 * This class runs a device search and optionally starts auto-reconnecting afterwards
 */
class SearchThread extends Thread {
	/** reference of the device manager */
	final DeviceManager manager;

	/** Reference of devices list */
	private final ArrayList devices;

	/** indicates that auto-reconnect has to run after search */
	private final boolean autoConnect;

	/**
	 * SearchThread constructor
	 * @param manager
	 * @param devices
	 * @param autoConnect whether to start auto-reconnect after the search
	 */
	SearchThread(DeviceManager manager, ArrayList devices, boolean autoConnect) {
		this.manager = manager;
		this.devices = devices;
		this.autoConnect = autoConnect;
	}

	@Override
	public void run() {
		manager.deviceSearch.startSearch(devices);
		AppLog.info("DeviceManager", "startSearch and runInBackground");
		if(autoConnect) ScreenShareManager.getInstance().startAutoReconnect();

	}
}
