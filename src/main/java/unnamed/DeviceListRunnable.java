/*
 * Runs on the UI thread to show a status title, subtitle and text color on the activity. It then
 * hides the scanning indicator when the manager is off or the network is not enabled.
 */
package unnamed;

import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

class DeviceListRunnable implements Runnable {
	final DeviceListThread owner;

	private final String title;

	private final String subtitle;

	private final int textColor;

	DeviceListRunnable(DeviceListThread deviceListThread, String title, String subtitle,
			int color) {
		super();
		owner = deviceListThread;
		this.title = title;
		this.subtitle = subtitle;
		textColor = color;
	}

	@Override
	public void run() {
		MainActivity.setStatusText(owner.owner.activity, title, subtitle, textColor);
		if (!ScreenShareManager.getInstance().isOn()
				|| !ServiceApplication.instance.coreManager.isNetworkEnable()) {
			MainActivity.hideScanning(owner.owner.activity);
		}
	}
}
