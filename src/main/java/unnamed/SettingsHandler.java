/*
 * Turns the messages built by SettingsCallback into activity updates. Code -1000 hides scanning.
 * Code -100 refreshes the status line and device list on worker threads. Code 1 shows a
 * not-connected tip chosen by the reason in arg1. Codes 2 and 3 show the connecting or connected
 * tip. Code 1000 starts the scan task.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.List;

public class SettingsHandler extends Handler {
	/** owning activity */
	final MainActivity activity;

	public SettingsHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		AppLog.info("MainActivity",
				"mSettingsCallbackHandler, handleMessage, message what = "
						+ message.what);
		// The Wi-Fi scan starts before the switch, so it runs for every code, including codes the
		// switch ignores.
		MainActivity.startWifiScan(activity);
		switch (message.what) {
		case -1000:
			MainActivity.hideScanning(activity);
			break;
		case -100:
			new DeviceListThread(this).start();
			// When obj holds a list, it is loaded into the activity. Without one, the view is
			// refreshed only if no list update is running.
			if ((message.obj != null) && (message.obj instanceof List)) {
				AppLog.info("MainActivity", "clear device list");
				List devices = (List) message.obj;
				new DeviceListLoadThread(this, devices).start();
			} else {
				new DeviceListCheckThread(this).start();
			}
			break;
		case 1:
			switch (message.arg1) {
			case 5:
				// Reason 5 expects the tip text in obj. If it matches the always-connected string,
				// the tip shows the not-connected reason text instead. A connect-failed notice
				// follows either way.
				String tipReason = message.obj.toString();
				AppLog.info("MainActivity",
						"mSettingsCallbackHandler, tipReason = " + tipReason);
				if (tipReason
						.equals(ServiceResources.getAlwaysConnected())) {
					AppLog.info("MainActivity",
							"mSettingsCallbackHandler, run have tip");
					MainActivity.showStatusTip(activity, message.what,
							message.arg1,
							ServiceResources.getNcReasonNotConnected());
				} else {
					AppLog.info("MainActivity",
							"mSettingsCallbackHandler, run tip null");
					MainActivity.showStatusTip(activity, message.what,
							message.arg1, null);
				}
				MainActivity.showConnectFailed(activity);
				return;
			case 0:
			case 1:
			case 2:
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
				MainActivity.showStatusTip(activity, message.what, message.arg1,
						null);
				return;
			default:
				return;
			}
		case 2:
		case 3:
			MainActivity.showStatusTip(activity, message.what, message.arg1,
					null);
			break;
		case 1000:
			MainActivity.startScanTask(activity);
			break;
		}
	}
}
