package unnamed;

import com.galvalia.screenshare.ServiceResources;

/**
 *  name accessors for main activity
 */
public class ConfigAccessors {
	public ConfigAccessors() {

	}

	/**
	 * Each accessor returns one not-connected reason string. InfoLoadTask shows getNotConnectedReason
	 * when a connected or connecting state has no host name.
	 */
	public static String getServiceOffReason() {
		return ServiceResources.getNcReasonServiceOff();
	}

	public static String getNetworkOffReason() {
		return ServiceResources.getNcReasonNetworkTurnOff();
	}

	public static String getNoPairedDeviceReason() {
		return ServiceResources.getNcReasonNoPairedDevice();
	}

	public static String getNoDeviceReason() {
		return ServiceResources.getNcReasonNoDevice();
	}

	public static String getNotConnectedReason() {
		return ServiceResources.getNcReasonNotConnected();
	}

	public static String getWifiNotConnectedReason() {
		return ServiceResources.getNcReasonWifiNotConnected();
	}

}
