package com.galvalia.screenshare.premium.activity;

/**
 * Tells the peer browser (-679) that the page it sent, or none, is open here; the peer answers
 * with its "connect" broadcast.
 */
class SendBytesRunnable implements Runnable {
	final BrowserApplication app;
	final String url;

	SendBytesRunnable(BrowserApplication app, String url) {
		this.app = app;
		this.url = url;
	}

	@Override
	public void run() {
		app.connection.sendData(-679, (url == null ? "" : url).getBytes());
	}
}
