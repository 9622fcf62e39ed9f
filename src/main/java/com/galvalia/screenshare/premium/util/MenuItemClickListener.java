/*
 * Handles a tap on a menu row: flips the row's checkbox, reports the new state to the menu's
 * listener with the row id and position, then closes the popup.
 */
package com.galvalia.screenshare.premium.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.galvalia.screenshare.premium.client.R;

class MenuItemClickListener implements
		AdapterView.OnItemClickListener {
	MenuItemClickListener(final SlideMenuPopup menu) {
		this.menu = menu;
	}

	public void onItemClick(final AdapterView parent, final View v,
			final int pos, final long id) {
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.menu_checkbox);
		boolean isChecked = true;
		if (checkBox != null && v.isEnabled()) {
			isChecked = checkBox.isChecked();
			checkBox.setChecked(!isChecked);
		}
		// After this, isChecked holds the reported state. A checked box reads true, is set false
		// and reports false. A disabled row, or one without a checkbox view, keeps its initial
		// true and reports false.
		isChecked = !isChecked;

		if (menu.listener != null) {
			menu.listener.onItemChecked((int) id, pos, isChecked);
		}

		menu.dismiss();
	}

	final SlideMenuPopup menu;
}
