package unnamed;

import android.content.Context;

import com.galvalia.screenshare.service.AppLog;

/**
 * Snapshot of radio and connection state read once in the constructor, plus the last not-connected
 * reason. Within this class refreshNetworkState runs only from the constructor, so these flags
 * don't follow later radio changes.
 */
public class AppSettings {
	private ScreenShareManager settingService = null;
	public boolean airplaneModeOn = false;
	private boolean wifiEnable = false;
	public boolean btEnable = false;
	public boolean wifiConnected = false;
	public boolean btPaired = false;
	private String statusText = "Not Connected";
	private final Context context;
	private String reason = "Not Connected";
	private boolean hotspotEnable = false;
	/**
	 * Set by updateReason to 8, 14, 11 or 16 depending on which check failed; the joined branch
	 * leaves it unchanged.
	 */
	private int reasonCode = 1;
	private boolean busy = false;
	private boolean ready = false;

	public AppSettings(Context context) {
		this.context = context;
		settingService = ScreenShareManager.getInstance();
		refreshNetworkState();
	}

	/**
	 * wifiConnected and btPaired are written only while their radio is active, so after a radio
	 * goes off they keep their earlier value; isNetworkJoined pairs each one with its enable flag.
	 */
	private void refreshNetworkState() {
		if (DeviceUtils.isWifiActive(context)) {
			wifiEnable = true;
			wifiConnected = DeviceUtils.isWifiConnected(context);
		} else {
			wifiEnable = false;
		}

		if (DeviceUtils.isBluetoothEnabled()) {
			btEnable = true;
			btPaired = DeviceUtils.hasBondedDevices();
		} else {
			btEnable = false;
		}

		if (DeviceUtils.isAirplaneModeOn(context)) {
			airplaneModeOn = true;
		} else {
			airplaneModeOn = false;
		}

		hotspotEnable = DeviceUtils.isHotspotEnabled();
	}

	public void start() {
		settingService.start();
		ready = true;
	}

	/**
	 * Set while a connection request dialog is open; read back as
	 * ScreenShareManager.isConfirmDialogShowing.
	 */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}

	/** true once the manager has been started */
	public boolean isReady() {
		return ready;
	}

	/**
	 * stop connecting to the selected device
	 * */
	public void stopConnecting(DeviceInfo info) {
		// The stop goes to a new thread only when the service state is 2; in any other state
		// this call does nothing.
		int serviceState = ScreenShareManager.getInstance().getServiceState();
		if (serviceState == 2) {
			new StopConnectingThread(this, info).start();
		}
	}

	/**
	 * connect to target device
	 * */

	public void connectTo(String address) {
		try {
			if ((settingService != null)) {
				// If a search is running, it is told to stop before the new request is made.
				if (settingService.isSearching()) {
					settingService.setDiscoverEnvReset(true);
				}
				settingService.requestConnect(address);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * turn the setting service on or off
	 * 
	 * @param on
	 *            true to turn on, false to turn off
	 */
	public void switchService(boolean on) {
		try {
			if ((settingService != null)) {
				if (on) {
					settingService.turnOn();
				} else {
					settingService.turnOff();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setSettingOn(boolean settingOn) {
		if (settingService != null) {
			try {
				// The setting on means the user has not turned it off; exceptions are logged and
				// swallowed.
				settingService.setUserOff(!settingOn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isWifiEnable() {
		return wifiEnable;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setWifiEnable(boolean wifiEnable) {
		this.wifiEnable = wifiEnable;
	}

	/**
	 * update the reason for not connected.
	 * 
	 * @return true if the reason was updated, false otherwise.
	 */
	public boolean updateReason()
	{
		// Checks run in order: service on, airplane mode off, network enabled, network joined. The
		// first check that fails picks reasonCode. Returns false when settingService is null or
		// any call throws.
		try {
			AppLog.info("AppSettings", "settingService = " + settingService);
			if (settingService != null) {
				AppLog.info("AppSettings", "settingService.isOn() = " + settingService.isOn());
				if (settingService.isOn()) {
					// turned on
					AppLog.info(
							"AppSettings",
							"!DeviceUtils.isAirplaneModeOn(this) = "
							+ (!DeviceUtils.isAirplaneModeOn(context)));
					if (!DeviceUtils.isAirplaneModeOn(context)) {
						// airplane mode turned off
						AppLog.info("AppSettings", "isNetWorkEnable() = " + isNetworkEnable());
						if (isNetworkEnable()) {
							// network is on
							AppLog.info("AppSettings", "isNetWorkJoin() = " + isNetworkJoined());
							if (isNetworkJoined()) {
								// When joined, the reason becomes the configured name and
								// reasonCode keeps its previous value.
								reason = ConfigAccessors.getNotConnectedReason();
							} else {
								// network not joined
								reason = settingService.getNotConnectedReason();
								reasonCode = 16;
							}
						} else {
							// network not enabled
							reason = settingService.getNotConnectedReason();
							reasonCode = 11;
						}
					} else {
						// airplane mode turned on
						reason = settingService.getNotConnectedReason();
						reasonCode = 14;
					}
				} else {
					// turned off
					reason = settingService.getNotConnectedReason();
					reasonCode = 8;
				}
				AppLog.info("AppSettings", "mReason = " + reason);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * get is network enabled
	 * 
	 * @return is network enabled
	 */
	public boolean isNetworkEnable() {
		AppLog.info("AppSettings", "hotspotEnable = " + hotspotEnable);
		int networkType = ScreenShareManager.getInstance().getNetworkType();
		// && binds tighter than ||, so this reads (type 1 and Bluetooth on) or (type 0 and (Wi-Fi
		// active or hotspot on)). Any other type gives false. These are live checks, not the
		// cached fields.
		return networkType == 1 && DeviceUtils.isBluetoothEnabled()
				|| networkType == 0
				&& (DeviceUtils.isWifiActive(context) || DeviceUtils.isHotspotEnabled());
	}

	/**
	 * get is networkJoined
	 * 
	 * @return is network join
	 */
	public boolean isNetworkJoined() {
		// Reads the cached Wi-Fi and Bluetooth fields but checks the hotspot live; for type 0 an
		// enabled hotspot counts as joined whatever the Wi-Fi state.
		boolean result = false;

		int networkType = ScreenShareManager.getInstance().getNetworkType();
		AppLog.info("AppSettings", "getNetworkType = " + networkType);
		if (networkType == 0) {
			if (DeviceUtils.isHotspotEnabled()) {
				result = true;
			} else if (wifiEnable && wifiConnected) {
				AppLog.info("AppSettings", "wifiEnable = " + wifiEnable + "wifiConnected = "
						+ wifiConnected);
				result = true;
			}
		} else if (networkType == 1) {
			AppLog.info("AppSettings", "btEnable = " + btEnable + ", btHavePaired = " + btPaired);
			if (btEnable && btPaired) {
				result = true;
			}
		}
		return result;
	}
}
