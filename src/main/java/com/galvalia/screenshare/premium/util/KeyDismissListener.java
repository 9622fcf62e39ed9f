/*
 * Key listener on the menu list that consumes every key event, even before any popup window
 * exists. It dismisses the menu only when Back or Menu is released, so the key-down of that same
 * press does nothing.
 */
package com.galvalia.screenshare.premium.util;

import android.view.KeyEvent;
import android.view.View;

class KeyDismissListener implements View.OnKeyListener {
	KeyDismissListener(final SlideMenuPopup menu) {
		this.menu = menu;
	}

	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		if (menu.popupWindow == null) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_MENU) {
				menu.dismiss();
			}
		}

		return true;
	}

	final SlideMenuPopup menu;
}
