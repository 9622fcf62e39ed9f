/*
 * Works out the status line from the manager's service state off the UI thread, then posts it to
 * the UI through DeviceListRunnable. State 3 pairs the connected label with the host name in
 * black. State 1 pairs the not-connected label with the reason in red.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

class DeviceListThread extends Thread {
	final SettingsHandler owner;

	DeviceListThread(SettingsHandler settingsHandler) {
		super();
		owner = settingsHandler;
	}

	@Override
	public void run() {
		String host = null;
		String status = ServiceApplication.instance.coreManager.getStatusText();
		int textColor = Color.RED;
		int state = ScreenShareManager.getInstance().getServiceState();
		if (3 == state) {
			host = ScreenShareManager.getInstance().getHostName();
			status = StateNames.stateName(3);
			textColor = Color.BLACK;
		} else if (1 == state) {
			status = StateNames.stateName(1);
			host = ScreenShareManager.getInstance().getNotConnectedReason();
		}

		// Any other state leaves host null, as does an empty reason or host name, so nothing is
		// posted.
		if (!TextUtils.isEmpty(host)) {
			AppLog.debug("MainActivity",
					"mSettingsCallbackHandler, receive deviceList changed handler "
							+ "reason = " + host);
			owner.activity.runOnUiThread(new DeviceListRunnable(this, status, host, textColor));
		}
	}
}
