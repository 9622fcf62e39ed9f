package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.List;

class DeviceListLoadThread extends Thread {
	final SettingsHandler owner;

	private final List devices;

	DeviceListLoadThread(SettingsHandler settingsHandler, List list) {
		super();
		owner = settingsHandler;
		devices = list;
	}

	@Override
	public void run() {
		// A failed update is only logged; the UI refresh still runs unless a list update is in
		// progress.
		try {
			MainActivity.updateDeviceList(owner.activity, devices);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		if (!MainActivity.isUpdatingList(owner.activity)) {
			MainActivity.updateDeviceListUI(owner.activity);
		}
	}
}
