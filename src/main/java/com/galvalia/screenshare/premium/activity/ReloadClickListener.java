package com.galvalia.screenshare.premium.activity;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ReloadClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Navigates back, the same action as RefreshClickListener.
		activity.goBack();
	}
}
