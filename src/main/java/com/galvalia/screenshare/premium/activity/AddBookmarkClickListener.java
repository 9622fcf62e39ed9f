/*
 * Opens the main activity's add-bookmark screen when the view is clicked.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class AddBookmarkClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	AddBookmarkClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.openAddBookmark();
	}
}
