/*
 * Touch listener on the popup content. While the popup is showing, any touch dismisses it and is
 * consumed, and an exception from dismiss is printed instead of thrown. Otherwise the touch is
 * passed on.
 */
package com.galvalia.screenshare.premium.util;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
	TouchDismissListener(final SlideMenuPopup menu) {
		this.menu = menu;
	}

	public boolean onTouch(final android.view.View v, final MotionEvent ev) {
		if (menu.popupWindow != null && menu.popupWindow.isShowing()) {
			try {
				menu.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	final SlideMenuPopup menu;
}
