package com.galvalia.screenshare.premium.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The address bar's suggestion list: one title and URL row per cursor row.
 */
public class UrlSuggestionAdapter extends SimpleCursorAdapter {

	public UrlSuggestionAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to, 0);
	}
}
