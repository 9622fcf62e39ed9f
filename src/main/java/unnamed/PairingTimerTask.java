package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.util.TimerTask;

/**
 * Ends a wait for the peer's confirmation two minutes after it began: the waiting flag for the
 * address is cleared and a connect still at state 2 is given up.
 */
class PairingTimerTask extends TimerTask {
	final ScreenShareManager manager;
	private final String address;

	PairingTimerTask(ScreenShareManager manager, String address) {
		this.manager = manager;
		this.address = address;
	}

	@Override
	public void run() {
		AppLog.info("ScreenShareSettings", "WaitingConfirmTimerTask, timeout, address = " + address);
		manager.setWaitingConfirm(false, address);
		if (manager.getServiceState() == 2) {
			manager.disconnect(9, true);
		}
	}
}
