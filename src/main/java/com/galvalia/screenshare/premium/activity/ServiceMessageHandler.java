/*
 * Dispatches the three ScreenShareClient message kinds to BrowserApplication methods on this
 * handler's looper.
 */
package com.galvalia.screenshare.premium.activity;

import android.os.Handler;
import android.os.Message;

import com.galvalia.screenshare.client.ScreenShareClient;

/**
 * Turns the messages of the application's ScreenShareClient into its commands and broadcasts.
 */
class ServiceMessageHandler extends Handler {
	final BrowserApplication app;

	ServiceMessageHandler(BrowserApplication app) {
		this.app = app;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ScreenShareClient.MSG_COMMAND:
			// arg1, arg2 and the byte payload are passed on unchanged.
			app.onCommand(msg.arg1, msg.arg2, (byte[]) msg.obj);
			break;
		case ScreenShareClient.MSG_STATE:
			// An arg1 of 1 means true; arg2 is passed on as it is.
			app.broadcastConnectionState(msg.arg1 == 1, msg.arg2);
			break;
		case ScreenShareClient.MSG_CONNECTED:
			app.broadcastConnected(msg.arg1 == 1);
			break;
		default:
			// Any other message code goes to Handler's default handling.
			super.handleMessage(msg);
		}
	}
}
