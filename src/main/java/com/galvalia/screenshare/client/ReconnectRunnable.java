package com.galvalia.screenshare.client;

/**
 * Binds a ScreenShareClient again after disconnect.
 */
class ReconnectRunnable implements Runnable {
	final ScreenShareClient client;

	ReconnectRunnable(ScreenShareClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.connect();
	}
}
