package unnamed;

import android.content.Context;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

import java.util.TimerTask;

/**
 * Wireless network watchdog, run every 2 s: refreshes the radio flags that AppSettings keeps, and
 * on a change of flight mode, network enabled or network joined acts on the service. A loss
 * (14 flight mode on, 11 network off, 16 not joined) drops a link or an attempt; a gain (15, 10,
 * 17) starts a search when not connected.
 */
class StatusCheckTask extends TimerTask {
	final ScreenShareManager manager;
	private boolean airplaneModeOn;
	private boolean networkEnabled;
	private boolean networkJoined;

	StatusCheckTask(ScreenShareManager manager) {
		this.manager = manager;
		AppSettings settings = ServiceApplication.instance.coreManager;
		airplaneModeOn = settings.airplaneModeOn;
		networkEnabled = settings.isNetworkEnable();
		networkJoined = settings.isNetworkJoined();
	}

	@Override
	public void run() {
		try {
			Context context = manager.getContext();
			AppSettings settings = ServiceApplication.instance.coreManager;
			settings.airplaneModeOn = DeviceUtils.isAirplaneModeOn(context);
			settings.setWifiEnable(DeviceUtils.isWifiActive(context));
			if (settings.isWifiEnable()) {
				settings.wifiConnected = DeviceUtils.isWifiConnected(context);
			}
			settings.btEnable = DeviceUtils.isBluetoothEnabled();
			if (settings.btEnable) {
				settings.btPaired = DeviceUtils.hasBondedDevices();
			}
			boolean enabled = settings.isNetworkEnable();
			boolean joined = settings.isNetworkJoined();
			int reason = 0;
			if (settings.airplaneModeOn != airplaneModeOn) {
				reason = settings.airplaneModeOn ? 14 : 15;
			} else if (enabled != networkEnabled) {
				reason = enabled ? 10 : 11;
			} else if (joined != networkJoined) {
				reason = joined ? 17 : 16;
			}
			airplaneModeOn = settings.airplaneModeOn;
			networkEnabled = enabled;
			networkJoined = joined;
			if (reason == 0 || !manager.isOn()) {
				return;
			}
			AppLog.info("ScreenShareSettings", "StatusCheckTask, network changed, reason = " + reason);
			if (reason == 14 || reason == 11 || reason == 16) {
				manager.disconnect(reason, true);
			} else if (manager.getServiceState() == 1) {
				manager.startSearch(true);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
