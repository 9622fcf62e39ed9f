package com.galvalia.screenshare.premium.util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Class TipKeyListener - Dismisses the tip when the back key is pressed
 *
 */
class TipKeyListener implements View.OnKeyListener
{
	final TipPopup owner;

	TipKeyListener(TipPopup tipPopup) {
		owner = tipPopup;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				owner.dismiss();
		}
		// Every key event is consumed, not only back, so the content view passes none on.
		return true;
	}
}
