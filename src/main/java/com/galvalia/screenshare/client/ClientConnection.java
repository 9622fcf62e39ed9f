/*
 * Passes the system's bind notices to its client, which then registers with the new binder, or
 * clears the service and posts that the connection is lost.
 */
package com.galvalia.screenshare.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The binding of a ScreenShareClient to ScreenShareService.
 */
class ClientConnection implements ServiceConnection {
	final ScreenShareClient client;

	ClientConnection(ScreenShareClient client) {
		this.client = client;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// This may run again after the service restarts, so the client registers once per bind.
		client.onBound(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		client.onUnbound();
	}
}
