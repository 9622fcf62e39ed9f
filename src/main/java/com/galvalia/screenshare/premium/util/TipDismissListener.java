package com.galvalia.screenshare.premium.util;

import android.widget.PopupWindow;

/**
 * Class TipDismissListener - Reports the option checkbox state when the tip is dismissed
 *
 */
class TipDismissListener implements PopupWindow.OnDismissListener {

	final TipPopup owner;

	TipDismissListener(TipPopup tipPopup) {
		owner = tipPopup;
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, whether from the close button, the back key or a touch outside.
		final boolean checked = owner.optionCheckBox.isChecked();
		if (owner.listener != null)
			owner.listener.onTipClosed(checked);
	}
}
