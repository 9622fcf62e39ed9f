/*
 * Confirms the stored JsResult, so the page's confirm() call returns true and its script resumes;
 * the which argument is ignored.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Handles the OK-click in a JavaScript confirmation dialog.
 */
class JsConfirmOkListener implements DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final JsResult result;
	
	JsConfirmOkListener(final BrowserChromeClient chromeClient, final JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
