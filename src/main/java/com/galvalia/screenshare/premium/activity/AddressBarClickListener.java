package com.galvalia.screenshare.premium.activity;

import android.view.View;

class AddressBarClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	AddressBarClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Copies the displayed URL into the URL editor and shows the editor.
	 */
	@Override
	public void onClick(View view) {
		// The text is copied before the editor is shown, so the editor opens already holding the
		// current URL.
		activity.urlEditText.setText(activity.urlText.getText());
		activity.showUrlEditor();
	}
}
