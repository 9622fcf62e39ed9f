/*
 * Receives the service's callbacks for one ScreenShareClient. Data frames and link-state changes
 * are forwarded to the client, while events, messages and errors are only logged. Ready notices
 * are ignored, and info requests get null.
 */
package com.galvalia.screenshare.client;

import android.util.Log;

import unnamed.ScreenShareCallbackStub;

/**
 * What the service calls back on for a ScreenShareClient.
 */
class ClientCallback extends ScreenShareCallbackStub {
	/**
	 * The client that receives the forwarded frames and state changes.
	 */
	final ScreenShareClient client;

	ClientCallback(ScreenShareClient client) {
		this.client = client;
	}

	@Override
	public void onData(byte[] data) {
		client.onData(data);
	}

	@Override
	public void onProgress(int prevState, int state, int reason, String name) {
		// The previous state and the name are dropped, so the client sees only the new state and
		// the reason.
		client.onStateChanged(state, reason);
	}

	@Override
	public void onEvent(String source, String content, int type) {
		Log.i(ScreenShareClient.TAG, "event " + source + " " + type);
	}

	@Override
	public void onMessage(String source, String content, int type) {
		Log.i(ScreenShareClient.TAG, "message " + source + " " + type);
	}

	@Override
	public void onError(String source, int code, String message) {
		// Only the source and code are logged, and the message text is left out.
		Log.i(ScreenShareClient.TAG, "result of " + source + ": " + code);
	}

	@Override
	public void onReady() {
	}

	/** The browser takes no files from the peer. */
	@Override
	public String getCallbackInfo(String key) {
		return null;
	}
}
