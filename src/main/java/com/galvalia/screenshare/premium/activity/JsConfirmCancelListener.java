/*
 * Cancels the stored JsResult, so the page's confirm() call returns false. The dialog cannot be
 * dismissed otherwise, so this is its only negative answer.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Handles the Cancel-click in a JavaScript confirmation dialog.
 */
class JsConfirmCancelListener implements DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final JsResult result;
	
	JsConfirmCancelListener(final BrowserChromeClient chromeClient, final JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
