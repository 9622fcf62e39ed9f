/*
 * Switches the URL field between editing and display as it gains or loses focus, and shows or
 * hides the soft keyboard to match.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Handles URL bar hiding and showing.
 */
class UrlFocusChangeListener implements View.OnFocusChangeListener {
	
	final MainActivity activity;
	
	UrlFocusChangeListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean focusIn) {
		// Focus changes of any other view are ignored.
		if (activity.urlEditText == view) {
			final InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (focusIn) {
				activity.setTopBarVisible(false);
				// Selecting all text lets the first typed character replace the whole URL.
				activity.urlEditText.setSelection(0, activity.urlEditText.getText().length());
				manager.showSoftInput(activity.urlEditText, InputMethodManager.SHOW_IMPLICIT);
			} else {
				// Losing focus hides the keyboard, puts the read-only URL text back and refreshes
				// the toolbar.
				manager.hideSoftInputFromWindow(activity.urlEditText.getWindowToken(), 0);
				activity.showUrlText();
				activity.updateToolbar();
			}
		}
	}
}
