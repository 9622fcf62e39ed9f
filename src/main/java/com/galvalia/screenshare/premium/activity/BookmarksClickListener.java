package com.galvalia.screenshare.premium.activity;

import android.view.View;

class BookmarksClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	BookmarksClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) { 
		// The bookmarks button, like the landscape menu's bookmarks row that stands in for it.
		activity.openBookmarks(true);
	}
}
