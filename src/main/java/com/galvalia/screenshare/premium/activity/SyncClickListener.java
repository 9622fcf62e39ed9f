/*
 * Forwards every click on the view it is set on to the activity's syncCurrentPage; which view was
 * clicked is ignored.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class SyncClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	SyncClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.syncCurrentPage();
	}
}
