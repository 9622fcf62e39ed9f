/*
 * Answers a geolocation request with allow for the origin the dialog was built for. The retain
 * flag is false, so the grant is not kept beyond the current page and the origin is asked again
 * later.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

/**
 * Handles the positive button click on the geo permission dialog.
 */
class GeoPermissionAllowListener implements android.content.DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final GeolocationPermissions.Callback callback;
	
	private final String origin;
	
	GeoPermissionAllowListener(final BrowserChromeClient chromeClient,
			final GeolocationPermissions.Callback callback, final String origin) {
		this.chromeClient = chromeClient;
		this.callback = callback;
		this.origin = origin;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.invoke(origin, true, false);
	}
}
