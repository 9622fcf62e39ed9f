/*
 * Supplies the suggestion cursor for the typed text by passing it as a pattern to
 * BookmarksProviderWrapper.getUrlSuggestions with the activity's content resolver.
 */
package com.galvalia.screenshare.premium.activity;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;

/**
 * Suggestions for the typed text, from the bookmarks and the history.
 */
class UrlFilterQueryProvider implements FilterQueryProvider {
    final MainActivity activity;

    UrlFilterQueryProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // A null constraint becomes the empty pattern, so the query always gets a string.
        String pattern = constraint != null ? constraint.toString() : "";
        return BookmarksProviderWrapper.getUrlSuggestions(activity.getContentResolver(), pattern);
    }
}
