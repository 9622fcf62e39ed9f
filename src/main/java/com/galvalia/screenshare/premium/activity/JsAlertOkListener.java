/*
 * Confirms the stored JsResult when OK is pressed, which lets the page's alert() call return and
 * its script continue.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Handles the OK-click in an alert dialog.
 */
class JsAlertOkListener implements DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final JsResult result;
	
	JsAlertOkListener(final BrowserChromeClient chromeClient, final JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
