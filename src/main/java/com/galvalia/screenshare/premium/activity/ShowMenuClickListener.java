package com.galvalia.screenshare.premium.activity;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ShowMenuClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// A click opens the add-bookmark flow; no menu is shown here.
		activity.openAddBookmark();
	}
}
