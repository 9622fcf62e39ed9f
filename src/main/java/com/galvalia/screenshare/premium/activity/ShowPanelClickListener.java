package com.galvalia.screenshare.premium.activity;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ShowPanelClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// A click navigates forward; no panel is shown here.
		activity.goForward();
	}
}
