package unnamed;

import com.galvalia.screenshare.ServiceResources;

/**
 *  name accessors for main activity
 */
public class ConfigAccessors {
	public ConfigAccessors() {

	}

	/**
	 * Each accessor returns one not-connected reason string. InfoLoadTask shows getQuinaryName
	 * when a connected or connecting state has no host name.
	 */
	public static String getPrimaryName() {
		return ServiceResources.getNcReasonServiceOff();
	}

	public static String getSecondaryName() {
		return ServiceResources.getNcReasonNetworkTurnOff();
	}

	public static String getTertiaryName() {
		return ServiceResources.getNcReasonNoPairedDevice();
	}

	public static String getQuaternaryName() {
		return ServiceResources.getNcReasonNoDevice();
	}

	public static String getQuinaryName() {
		return ServiceResources.getNcReasonNotConnected();
	}

	public static String getSenaryName() {
		return ServiceResources.getNcReasonWifiNotConnected();
	}

}
