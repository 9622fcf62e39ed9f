package unnamed;

import com.galvalia.screenshare.ServiceResources;

/**
 *  implementation for getting device status name
 */
public class DeviceStatusNames {
	public DeviceStatusNames() {
	}

	/**
	 * get device status name
	 * @param status a integer type of status
	 * @return name string
	 */
	public static String nameOf(int status) {
		String name = "UNKNOWN";
		switch (status) {
        case 1:
            name = ServiceResources.getDeviceStatusConnected();
            break;
        case 2:
            name = ServiceResources.getDeviceStatusConnecting();
            break;
        case 3:
            name = ServiceResources.getDeviceStatusRememberedWithout();
            break;
        case 4:
            name = ServiceResources.getDeviceStatusRememberedWith();
            break;
        case 5:
            name = ServiceResources.getDeviceStatusNotConnected();
            break;
        default:
            break;
		}
		return name;
	}
}
