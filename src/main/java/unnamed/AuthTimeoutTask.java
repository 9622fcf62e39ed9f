/*
 * Runs once when the auth timer expires, resetting the connector, closing the pending accepted
 * connection and clearing the timer field so a new timer can start.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.util.TimerTask;

class AuthTimeoutTask extends TimerTask {
	final AuthServerThread authThread;

	AuthTimeoutTask(AuthServerThread authThread) {
		this.authThread = authThread;
	}

	@Override
	public void run() {
		AppLog.info("RMConnection", "AuthServerThread, AuthTimeoutTask, run");
		//auth timeout
		this.authThread.manager.connector.reset();
		this.authThread.closeAcceptedSocket();
		this.authThread.authTimeoutTimer = null;
	}
}
