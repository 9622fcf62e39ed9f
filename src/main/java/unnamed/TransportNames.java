/*
 * Maps transport 0 to "WIFI", 1 to "BT", and any other value to "UNKNOWN".
 */
package unnamed;

public class TransportNames {
	static public String transportName(int transport) {
		String name = "UNKNOWN";
		switch (transport) {
			case 0:
				name = "WIFI";
				break;
			case 1:
				name = "BT";
				break;
		}
		return name;
	}
}
