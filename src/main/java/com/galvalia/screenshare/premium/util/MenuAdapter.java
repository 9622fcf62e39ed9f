/*
 * Renders the popup's menu items, each one a Map, into rows inflated from layoutId. keys and
 * viewIds are matched by position. keys[0] and keys[1] supply the icon and string resources,
 * keys[2] whether the checkbox shows, keys[3] its checked state and keys[4] whether the row is
 * enabled. viewIds names the icon, text and checkbox views.
 */
package com.galvalia.screenshare.premium.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class MenuAdapter extends BaseAdapter {
	private String keys[];
	private List items;
	private LayoutInflater inflater;
	private int viewIds[];
	private int layoutId;

	final SlideMenuPopup menu;

	public MenuAdapter(final SlideMenuPopup menu, final int id,
			final String[] keys, final int[] ids) {
		this.menu = menu;
		inflater = (LayoutInflater) menu.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		viewIds = ids;
		this.keys = keys;
		layoutId = id;
	}

	@SuppressWarnings("rawtypes")
	public void setItems(final List values) {
		this.items = values;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(final int position) {
		return items.get(position);
	}

	/**
	 * The row id is the Integer stored under keys[0]. With the keys SlideMenuPopup passes, that is
	 * the icon resource, which MenuItemClickListener passes to the listener as the id.
	 */
	@SuppressWarnings({ "unchecked" })
	public long getItemId(final int position) {
		Map item = (Map) items.get(position);
		int id = (Integer) item.get(keys[0]);

		return id;
	}

	@SuppressWarnings({ "unchecked" })
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final View vi;
		// A new row is inflated on every call; convertView is not used.
		vi = this.inflater.inflate(layoutId, parent, false);

		if (items != null) {
			final Map item = (Map) items.get(position);
			if (item != null) {
				String dataNames[] = keys;
				int displayIds[] = viewIds;

				ImageView view = (ImageView) vi.findViewById(displayIds[0]);
				TextView tv = (TextView) vi.findViewById(displayIds[1]);
				CheckBox checkBox = (CheckBox) vi.findViewById(displayIds[2]);

				view.setImageResource((Integer) item.get(dataNames[0]));
				// Passing an Integer selects TextView.setText(int), so the value is treated as a
				// string resource id.
				tv.setText((Integer) item.get(dataNames[1]));

				final boolean hasCheckBox = (Boolean) item
						.get(dataNames[2]);
				checkBox.setChecked((Boolean) item.get(dataNames[3]));
				// A hidden checkbox still exists in the row, so its checked state is set whatever
				// the visibility.
				checkBox.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
				vi.setEnabled((Boolean) item.get(dataNames[4]));
			}
		}

		return vi;
	}
}
