package com.galvalia.screenshare.premium.activity;

import android.view.View;

class TogglePanelClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	TogglePanelClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Navigates forward, the same action as ShowPanelClickListener.
		activity.goForward();
	}
}
