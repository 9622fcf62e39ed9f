package unnamed;

/**
 * The service state as ScreenShareManager.getConnectionState reports it: state 1, 2 or 3, the
 * formatted reason code, the state before, the detail text and the not-connected reason text.
 */
public class ConnectionStatus {
	public int state;
	public int reasonCode;
	public int previousState;
	public String detail;
	public String reason;

	public ConnectionStatus(int state, int reasonCode, int previousState, String detail, String reason) {
		this.state = state;
		this.reasonCode = reasonCode;
		this.previousState = previousState;
		this.detail = detail;
		this.reason = reason;
	}
}
