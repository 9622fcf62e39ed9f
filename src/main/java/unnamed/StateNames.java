package unnamed;

import com.galvalia.screenshare.ServiceResources;

/**
 *  implementation for getting state name
 */
public class StateNames {
	public StateNames() {
	}

	/**
	 * get state name
	 * @param state a integer type of state
	 * @return name string
	 */
	public static String stateName(int state) {
		String name = "UNKNOWN";
		switch (state) {
			case 1:
				name = ServiceResources.getConnectionStatusNotConnected();
				break;
			case 2:
				name = ServiceResources.getConnectionStatusConnectingTo();
				break;
			case 3:
				name = ServiceResources.getConnectionStatusConnectedTo();
				break;
			case 4:
				name = ServiceResources.getConnectionStatusConnectedToIdle();
				break;
			default:
				break;
		}

        // A null resource string also falls back to "UNKNOWN", so callers never get null.
        if (name == null){
            name = "UNKNOWN";
        }

		return name;
	}
}
