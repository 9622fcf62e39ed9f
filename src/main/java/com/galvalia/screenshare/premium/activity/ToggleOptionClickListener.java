package com.galvalia.screenshare.premium.activity;

import android.view.View;

class ToggleOptionClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ToggleOptionClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) { 
		// This only ever shows the URL bar; a second click does not hide it.
		activity.setUrlBarVisible(true);
	}
}
