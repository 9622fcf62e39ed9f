/*
 * Adapts the list's generic item-click callback to the fragment's handleItemClick. The parent can
 * be cast to ExpandableListView because ensureList installs this listener only on that list.
 */
package com.galvalia.screenshare.premium.f;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

class ItemClickForwarder implements AdapterView.OnItemClickListener {
	ItemClickForwarder(final ExpandableListFragment fragment) {
		this.fragment = fragment;
	}

	public void onItemClick(final AdapterView parent, final View v,
			final int position, final long id) {
		this.fragment.handleItemClick((ExpandableListView) parent, v, position,
				id);
	}

	final ExpandableListFragment fragment;
}
