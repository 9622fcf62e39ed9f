/*
 * Confirms a JavaScript prompt with whatever the user typed, and that text becomes the return
 * value of the page's prompt() call.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.galvalia.screenshare.premium.client.R;

class JsPromptOkListener implements DialogInterface.OnClickListener {

	final BrowserChromeClient chromeClient;
	
	private final View dialogView;
	
	private final JsPromptResult result;
	
	JsPromptOkListener(final BrowserChromeClient chromeClient, final View view, final JsPromptResult result) {
		this.chromeClient = chromeClient;
		this.dialogView = view;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The field is read at click time, so the final edit counts rather than the default it was
		// prefilled with; an empty field confirms an empty string.
		final EditText inputField = (EditText) dialogView.findViewById(R.id.JavaScriptPromptInput);
		final String inputText = inputField.getText().toString();
		result.confirm(inputText);
	}
}
