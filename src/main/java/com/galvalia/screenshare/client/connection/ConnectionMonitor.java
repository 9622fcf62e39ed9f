package com.galvalia.screenshare.client.connection;

import android.app.Activity;

import com.galvalia.screenshare.premium.activity.BrowserApplication;

/**
 * While the browser's main screen lives, lets the application hear the service's connection
 * changes and the peer's commands, which it hands on to the screen as broadcasts.
 */
public class ConnectionMonitor {
	final Activity activity;

	public ConnectionMonitor(Activity activity) {
		this.activity = activity;
		BrowserApplication.instance.attachConnectionHandler();
	}

	public void release() {
		BrowserApplication.instance.clearConnectionHandler();
	}
}
