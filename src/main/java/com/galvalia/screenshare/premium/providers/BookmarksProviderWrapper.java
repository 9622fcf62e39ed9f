package com.galvalia.screenshare.premium.providers;

import static com.galvalia.screenshare.premium.providers.BookmarkProvider.BOOKMARK;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.CONTENT_URI;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.CREATED;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.DATE;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.FAVICON;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.ID;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.TITLE;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.URL;
import static com.galvalia.screenshare.premium.providers.BookmarkProvider.VISITS;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The queries of the bookmarks and history screens, the address bar and the page loader, over
 * BookmarkProvider.
 */
public class BookmarksProviderWrapper {

    /** Bookmark list orders: by title, most visited first, newest first. */
    private static final String[] BOOKMARK_ORDERS = {
        TITLE + " COLLATE NOCASE ASC", VISITS + " DESC, " + TITLE + " COLLATE NOCASE ASC", CREATED + " DESC"
    };

    public static void setBookmark(ContentResolver cr, long id, boolean isBookmark) {
        ContentValues values = new ContentValues();
        values.put(BOOKMARK, isBookmark ? 1 : 0);
        cr.update(ContentUris.withAppendedId(CONTENT_URI, id), values, null, null);
    }

    /**
     * Clears the history (rows keep their bookmark flag, others go) and/or the bookmarks (flags
     * cleared, rows without visits go).
     */
    public static void clearAll(ContentResolver cr, boolean history, boolean bookmarks) {
        if (history) {
            cr.delete(CONTENT_URI, BOOKMARK + " = 0", null);
            ContentValues values = new ContentValues();
            values.put(VISITS, 0);
            values.put(DATE, 0);
            cr.update(CONTENT_URI, values, null, null);
        }
        if (bookmarks) {
            cr.delete(CONTENT_URI, VISITS + " = 0", null);
            ContentValues values = new ContentValues();
            values.put(BOOKMARK, 0);
            cr.update(CONTENT_URI, values, null, null);
        }
    }

    /** The bookmarks (_id, title, url), in one of the orders above. */
    public static Cursor getBookmarks(ContentResolver cr, int sortMode) {
        return cr.query(CONTENT_URI, new String[]{ID, TITLE, URL}, BOOKMARK + " = 1", null,
                BOOKMARK_ORDERS[sortMode % BOOKMARK_ORDERS.length]);
    }

    /** The visited pages (_id, title, url, date, bookmark), newest first. */
    public static Cursor getHistory(ContentResolver cr) {
        return cr.query(CONTENT_URI, new String[]{ID, TITLE, URL, DATE, BOOKMARK}, VISITS + " > 0", null,
                DATE + " DESC");
    }

    /** Records a visit of the page: one row per URL, its title, visit count and date. */
    public static void updateHistory(ContentResolver cr, String title, String url, String originalUrl) {
        Cursor c = cr.query(CONTENT_URI, new String[]{ID, VISITS}, URL + " = ? OR " + URL + " = ?",
                new String[]{url, originalUrl != null ? originalUrl : url}, null);
        try {
            ContentValues values = new ContentValues();
            values.put(TITLE, title);
            values.put(DATE, System.currentTimeMillis());
            if (c != null && c.moveToFirst()) {
                values.put(VISITS, c.getInt(1) + 1);
                cr.update(ContentUris.withAppendedId(CONTENT_URI, c.getLong(0)), values, null, null);
            } else {
                values.put(URL, url);
                values.put(VISITS, 1);
                values.put(CREATED, System.currentTimeMillis());
                cr.insert(CONTENT_URI, values);
            }
        } finally {
            if (c != null) c.close();
        }
    }

    /** Stores the page's icon (as PNG) on its row. */
    public static void updateFavicon(ContentResolver cr, String url, String originalUrl, Bitmap favicon) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put(FAVICON, out.toByteArray());
        cr.update(CONTENT_URI, values, URL + " = ? OR " + URL + " = ?", new String[]{url, originalUrl != null ? originalUrl : url});
    }

    /**
     * Bookmarks and history whose title or URL holds the pattern, bookmarks and the most visited
     * first, as (_id, URL_SUGGESTION_TITLE, URL_SUGGESTION_URL).
     */
    public static Cursor getUrlSuggestions(ContentResolver cr, String pattern) {
        String like = "%" + pattern + "%";
        return cr.query(CONTENT_URI,
                new String[]{ID, TITLE + " AS URL_SUGGESTION_TITLE", URL + " AS URL_SUGGESTION_URL"},
                "(" + TITLE + " LIKE ? OR " + URL + " LIKE ?) AND (" + BOOKMARK + " = 1 OR " + VISITS + " > 0)",
                new String[]{like, like}, BOOKMARK + " DESC, " + VISITS + " DESC");
    }
}
