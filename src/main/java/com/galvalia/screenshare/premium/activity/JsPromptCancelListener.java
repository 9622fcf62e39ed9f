/*
 * Cancels the stored prompt result when the Cancel button is pressed, so the page's prompt() call
 * returns null instead of any typed text.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptCancelListener implements DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final JsPromptResult result;
	
	JsPromptCancelListener(final BrowserChromeClient chromeClient, final JsPromptResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
