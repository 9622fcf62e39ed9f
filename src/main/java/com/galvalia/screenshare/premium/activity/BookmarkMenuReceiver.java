/*
 * Forwards a menu selection that arrives as a broadcast to the bookmarks fragment the receiver was
 * built with. Only the menu-selected action is acted on, and any other action is ignored.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BookmarkMenuReceiver extends BroadcastReceiver {

	final BookmarksListFragment bookmarkOwner;
	
	BookmarkMenuReceiver(final BookmarksListFragment owner) {
		this.bookmarkOwner = owner;
	}
	
	@Override
    public void onReceive(final Context context, final Intent intent) {
		if ("com.galvalia.screenshare.premium.bookmark.menuselected".equals(intent.getAction())) {
			// walk up to the top-level parent activity
			Activity parent = bookmarkOwner.getActivity();
			while (parent.getParent() != null) {
				parent = parent.getParent();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The action string is also the extra key, and a broadcast without that extra
			// dispatches action 1.
			bookmarkOwner.dispatchMenuAction(intent.getIntExtra("com.galvalia.screenshare.premium.bookmark.menuselected", 1));    				
		}
    };
}
