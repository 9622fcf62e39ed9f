/*
 * Cancels the stored prompt result when the dialog is cancelled instead of answered by a button,
 * so the page's script is still released.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptDismissListener implements DialogInterface.OnCancelListener {

	final BrowserChromeClient chromeClient;
	
	private final JsPromptResult result;
	
	JsPromptDismissListener(final BrowserChromeClient chromeClient, final JsPromptResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
