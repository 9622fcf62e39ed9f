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
		// A failed update is only logged; the UI refresh still runs. A refresh in progress may have
		// read the older list, so this one waits for it and shows the newest.
		try {
			MainActivity.updateDeviceList(owner.activity, devices);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		MainActivity.updateDeviceListUI(owner.activity);
	}
}
