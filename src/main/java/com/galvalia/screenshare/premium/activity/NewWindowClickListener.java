/*
 * Click handler that asks MainActivity to open a new window, whichever view was clicked.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class NewWindowClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	NewWindowClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.openNewWindow();
	}
}
