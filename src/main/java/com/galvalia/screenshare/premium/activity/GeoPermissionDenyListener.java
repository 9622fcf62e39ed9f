/*
 * Answers a geolocation request from the dialog's No button by denying the stored origin. Retain
 * is false, so the denial is not kept beyond the current page.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeoPermissionDenyListener implements android.content.DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final GeolocationPermissions.Callback callback;
	
	private final String origin;
	
	GeoPermissionDenyListener(final BrowserChromeClient chromeClient,
			final GeolocationPermissions.Callback callback, final String origin) {
		this.chromeClient = chromeClient;
		this.callback = callback;
		this.origin = origin;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.invoke(origin, false, false);
	}
}
