/*
 * On a dialog click, sends the activity's whole task to the background instead of finishing it, so
 * the activity stays alive.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

class MoveToBackClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	MoveToBackClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.moveTaskToBack(true);
	}
}
