/*
 * Turns a chosen suggestion row into the text put into the address editor, by reading the
 * URL_SUGGESTION_URL column of the cursor's current row.
 */
package com.galvalia.screenshare.premium.activity;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * A chosen suggestion puts its URL into the address editor.
 */
class UrlCursorConverter implements SimpleCursorAdapter.CursorToStringConverter {
    final MainActivity activity;

    UrlCursorConverter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Reads the row the cursor is on now, so the cursor must already sit on the chosen
        // suggestion.
        return cursor.getString(cursor.getColumnIndex("URL_SUGGESTION_URL"));
    }
}
