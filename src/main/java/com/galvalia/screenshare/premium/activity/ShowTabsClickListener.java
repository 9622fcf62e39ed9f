/*
 * Opens the activity's window grid when its view is clicked; the view argument is unused.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class ShowTabsClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ShowTabsClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.openWindowGrid();
	}
}
