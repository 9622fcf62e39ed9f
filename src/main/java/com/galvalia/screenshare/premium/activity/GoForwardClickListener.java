/*
 * Click handler that asks MainActivity to go forward, whichever view was clicked.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class GoForwardClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	GoForwardClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.goForward();
	}
}
