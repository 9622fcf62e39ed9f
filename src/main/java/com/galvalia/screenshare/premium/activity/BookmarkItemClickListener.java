/*
 * Turns a tap on a bookmarks-list row into an activity result carrying the URL to open, then
 * closes the bookmarks screen. The adapter's row id is looked up as a bookmark id, and the result
 * always asks for the current tab rather than a new one.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.galvalia.screenshare.premium.download.BookmarkItem;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;

/**
 * Click listener for items of the bookmarks list.
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	final BookmarksListFragment owner;
	
	BookmarkItemClickListener(BookmarksListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// load clicked item, falling back to the home page
		final Intent intent = new Intent();
		intent.putExtra("EXTRA_ID_NEW_TAB", false);
		final BookmarkItem item = BookmarkProvider.findBookmark(owner.getActivity().getContentResolver(), id);
		// A null lookup falls back to the GeneralHomePage preference, or to the built-in default
		// address when that preference was never set.
		if (item != null) {
			intent.putExtra("EXTRA_ID_URL", item.getUrl());						
		} else {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
			intent.putExtra("EXTRA_ID_URL", prefs.getString("GeneralHomePage", "http://www.homepage.example"));
		}
		// When the fragment's activity is embedded in a parent activity, the result is set on the
		// parent instead; finish still closes the fragment's own activity.
		if (owner.getActivity().getParent() != null) {
			owner.getActivity().getParent().setResult(Activity.RESULT_OK, intent);
		} else {
			owner.getActivity().setResult(Activity.RESULT_OK, intent);
		}
		owner.getActivity().finish();
	}
}
