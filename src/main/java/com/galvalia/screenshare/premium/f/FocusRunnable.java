/*
 * Runnable that ensureList posts; it reports the fragment's current listView to the list itself as
 * an available focusable view.
 */
package com.galvalia.screenshare.premium.f;

class FocusRunnable implements Runnable {
	FocusRunnable(ExpandableListFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		this.fragment.listView.focusableViewAvailable(this.fragment.listView);
	}

	final ExpandableListFragment fragment;
}
