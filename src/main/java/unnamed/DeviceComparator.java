package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.Comparator;

public class DeviceComparator implements Comparator {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of the device comparator
	 * 
	 * @param activity
	 *            target activity reference
	 */
	public DeviceComparator(MainActivity activity) {
		this.activity = activity;
	}

	/** orders devices by type, then by name ignoring case */
	public int compareDevices(DeviceInfo lhs, DeviceInfo rhs) {
		int result = 0;
		// Lower type sorts first, and equal types compare names ignoring case. Example: type 1 "b"
		// sorts before type 2 "a". A null name throws NullPointerException.
		if (lhs.type == rhs.type) {
			result = lhs.name.compareToIgnoreCase(rhs.name);
		} else {
			if (lhs.type < rhs.type) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Raw Comparator: anything other than a DeviceInfo throws ClassCastException here.
		return compareDevices((DeviceInfo) lhs,
				(DeviceInfo) rhs);
	}
}
