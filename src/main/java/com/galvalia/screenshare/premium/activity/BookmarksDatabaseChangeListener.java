/*
 * Watches shared preferences and has the activity set up its content provider again whenever the
 * bookmarks-database preference changes; changes to any other key are ignored.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.SharedPreferences;

class BookmarksDatabaseChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final MainActivity activity;
	
	BookmarksDatabaseChangeListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (key.equals("PREFERENCE_BOOKMARKS_DATABASE")) {
			activity.initContentProvider();
		}						
	}
}
