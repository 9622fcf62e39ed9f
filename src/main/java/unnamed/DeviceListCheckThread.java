/*
 * On its own thread, refreshes the activity's device list view unless a list update is already in
 * progress.
 */
package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

class DeviceListCheckThread extends Thread {
	final SettingsHandler owner;

	DeviceListCheckThread(SettingsHandler settingsHandler) {
		super();
		owner = settingsHandler;
	}

	@Override
	public void run() {
		if (!MainActivity.isUpdatingList(owner.activity)) {
			MainActivity.updateDeviceListUI(owner.activity);
		}
	}
}
