/*
 * Turns service callbacks into messages for the client's handler, reading that handler under the
 * client's lock each time. With no handler set, every callback is dropped. Update sends 1000,
 * reset sends -1000 and a device list change sends -100. Connection states 1, 2 and 3 become
 * messages of the same code. The status, toggle and result callbacks do nothing, and the result
 * callback always returns false.
 */
package unnamed;

import android.os.Message;

import com.galvalia.screenshare.service.AppLog;

import java.util.List;

/**
 * forwards the service callbacks to the handler of the client
 * */
class SettingsCallback implements ServiceCallback {
	final SettingsClient owner;

	SettingsCallback(SettingsClient settingsClient) {
		super();
		owner = settingsClient;
	}

	@Override
	public void onUpdate() {
		synchronized (owner.lock) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(1000);
			}
		}
	}

	@Override
	public void onStatusChanged(int status) {
	}

	@Override
	public void onConnectionParams(int connection, int state, int error,
			String tipMessage) {
		synchronized (owner.lock) {
			AppLog.error("ActivitySettings", "(mHandler == null) "
					+ (owner.handler == null));
			if (owner.handler != null) {
				switch (state) {
				case 1:
					AppLog.error("ActivitySettings",
							"stateChanged, Service_notConnected " + "reason = "
									+ error + ", tipMessage = " + tipMessage);
					// For state 1, the error becomes arg1 and the tip text becomes obj, which
					// SettingsHandler switches on. Other states carry no reason.
					owner.handler.obtainMessage(1, error, 0, tipMessage)
							.sendToTarget();
					break;
				case 2:
					AppLog.error("ActivitySettings",
							"stateChanged, Service_Connecting");
					owner.handler.obtainMessage(2).sendToTarget();
					break;
				case 3:
					AppLog.error("ActivitySettings",
							"stateChanged, Service_Connected");
					owner.handler.obtainMessage(3).sendToTarget();
				}
			}
		}
	}

	@Override
	public void onDevicesChanged(List devices) {
		synchronized (owner.lock) {
			if (owner.handler != null) {
				Message message = new Message();
				message.what = -100;
				message.obj = devices;
				// Unlike the other callbacks, dispatchMessage runs the handler at once on the
				// calling thread instead of queueing, and it does so while still holding the lock.
				owner.handler.dispatchMessage(message);
			}
		}
	}

	@Override
	public void onToggled(boolean enabled) {
	}

	@Override
	public boolean onResult(DeviceInfo device, int code) {
		return false;
	}

	@Override
	public void onReset() {
		synchronized (owner.lock) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(-1000);
			}
		}
	}
}
