package com.galvalia.screenshare.premium.activity;

import android.view.View;

class StopClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	StopClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Delegates to reloadCurrentPage; nothing here stops a page load.
		activity.reloadCurrentPage();
	}
}
