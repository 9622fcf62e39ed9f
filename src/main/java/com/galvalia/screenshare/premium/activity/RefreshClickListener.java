package com.galvalia.screenshare.premium.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	RefreshClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// A click navigates back in history; nothing is reloaded here.
		activity.goBack();
	}
}
