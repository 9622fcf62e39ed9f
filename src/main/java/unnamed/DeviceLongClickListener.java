/*
 * Handles a long press on a device row like a tap, reading the device under the activity's list
 * lock. The difference is that types 3 and 4 open the connected menu instead of the not-connected
 * dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class DeviceLongClickListener implements AdapterView.OnItemLongClickListener {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of item long click listener
	 * 
	 * @param activity
	 *            target activity reference
	 */
	public DeviceLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position may be out of range of the device list
		DeviceInfo info = null;
		synchronized (MainActivity.getDeviceListLock(activity)) {
			int size = MainActivity.getDevices(activity).size();
			if (size == 0 || (position < 0 || position >= size)) {
				// Returning true even for an out-of-range row marks the long press as consumed, so
				// no plain item click follows it.
				return true;
			} else {
				info = (DeviceInfo) MainActivity.getDevices(activity).get(
						position);
			}
		}

		if (info == null) {
			return true;
		}

		AppLog.info("MainActivity",
				"DeviceList, LongClick, position = " + position
						+ ", info.mState = " + DeviceStatusNames.nameOf(info.type));
		// Type 1 opens the device menu and type 2 the confirm dialog. Unknown types get the
		// not-connected dialog only when none is showing.
		switch (info.type) {
		case 1:
			MainActivity.showDeviceMenu(activity, info);
			break;
		case 2:
			MainActivity.showConfirmDialog(activity, info);
			break;
		case 3:
		case 4:
			MainActivity.showConnectedMenu(activity, info);
			break;
		default:
			if (!MainActivity.isDialogShowing(activity)) {
				MainActivity.showNotConnectedDialog(activity, info, true);
			}
			break;
		}

		return true;
	}
}
