package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.util.List;

/**
 * The "ScreenShare" handler of ScreenShareManager: starts connects, drops the link with the
 * packet the peer must act on, and passes state changes to the service's clients.
 */
public class ConnectionCallback implements ServiceCallback {

	public ConnectionCallback() {
	}

	@Override
	public void onUpdate() {
	}

	/**
	 * Codes 2 and 9 tell the peer to disconnect, 1 to forget, 8 that the service turns off and 12
	 * that the network switches; the others (the peer's own requests 18 to 21 among them) send
	 * nothing. The link is dropped in every case.
	 */
	@Override
	public void onStatusChanged(int status) {
		ConnectionManager connection = ScreenShareService.getConnection();
		AppLog.info("RMConnection", "ConnectionCallback, onStatusChanged, status = " + status);
		if (connection == null) {
			return;
		}
		int packetType;
		switch (status) {
			case 2:
			case 9:
				packetType = 3;
				break;
			case 1:
				packetType = 4;
				break;
			case 8:
				packetType = 5;
				break;
			case 12:
				packetType = 6;
				break;
			default:
				packetType = 0;
				break;
		}
		connection.closeLink(packetType);
	}

	@Override
	public void onConnectionParams(int oldState, int newState, int reason, String detail) {
		ScreenShareService.dispatchStateChange(oldState, newState, reason, detail);
	}

	@Override
	public void onDevicesChanged(List devices) {
	}

	@Override
	public void onToggled(boolean enabled) {
		ConnectionManager connection = ScreenShareService.getConnection();
		if (connection != null) {
			connection.startAuthServer();
		}
	}

	/**
	 * Type 3 is the user's choice and 4 an auto-reconnect. Returns whether a connect started.
	 */
	@Override
	public boolean onResult(DeviceInfo device, int code) {
		ConnectionManager connection = ScreenShareService.getConnection();
		if (connection == null || device == null) {
			return false;
		}
		return connection.connectTo(device, 3);
	}

	@Override
	public void onReset() {
	}
}
