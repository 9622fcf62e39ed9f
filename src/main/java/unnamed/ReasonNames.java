/*
 * Turns a reason code into a constant-style name for logs.
 */
package unnamed;

import android.content.Context;

/**
 *  implementation for getting reason name
 */
public class ReasonNames {
	public ReasonNames() {
	}

	/**
	 * get reason name
	 * @param reason integer type of reason
	 * @return name string
	 */
	public static String reasonName(Context context, int reason) {
		// This is the result for any code with no case below.
		String name = "UNKNOWN";
		// Labels are listed out of numeric order. The codes 0 to 21 all have names except 6, which
		// falls through to "UNKNOWN". The extra code -999 has its own name. When adding a code,
		// check the whole switch, since a repeated label will not compile.
		switch (reason) {
		case -999:
			name = "REASON_SYS_EXCEPTION";
			break;
		case 0:
			name = "REASON_UNKONWN";
			break;
		case 1:
			name = "REASON_FORGET";
			break;
		case 2:
			name = "REASON_DISCONNECT";
			break;
		case 3:
			name = "REASON_CONNECTION_BROKEN";
			break;
		case 4:
			name = "REASON_CONNECT_SUCCESS";
			break;
		case 5:
			name = "REASON_CONNECT_FAILED";
			break;
		case 15:
			name = "REASON_FLIGHT_MODE_OFF";
			break;
		case 14:
			name = "REASON_FLIGHT_MODE_ON";
			break;
		case 9:
			name = "REASON_CONNECT";
			break;
		case 8:
			name = "REASON_TURN_OFF";
			break;
		case 7:
			name = "REASON_TURN_ON";
			break;
		case 10:
			name = "REASON_NETWORK_TURN_ON";
			break;
		case 11:
			name = "REASON_NETWORK_TURN_OFF";
			break;
		case 12:
			name = "REASON_NETWORK_SWITCH";
			break;
		case 13:
			name = "REASON_NETWORK_NOT_FOUND";
			break;
		case 16:
			name = "REASON_WIRELESS_NOT_JOIN";
			break;
		case 17:
			name = "REASON_WIRELESS_JOINED";
			break;
		case 21:
			name = "REASON_REMOTE_DISCONNECT";
			break;
		case 20:
			name = "REASON_REMOTE_FORGET";
			break;
		case 18:
			name = "REASON_REMOTE_TURN_OFF";
			break;
		case 19:
			name = "REASON_REMOTE_NETWORK_SWITCH";
			break;
		}
		return name;
	}
}
