/*
 * Passes a view click on to MainActivity.goBack; the clicked view itself is not used.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	GoBackClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.goBack();
	}
}
