/*
 * Stores bookmarks and visit history as rows of one SQLite table and serves them through content
 * URIs. The static helpers go through a ContentResolver to this provider's query, insert and
 * update. Those methods turn a single-row uri such as .../bookmarks/7 into an id condition with
 * where and whereArgs. Every write notifies observers of CONTENT_URI, and every query cursor
 * watches CONTENT_URI, so any open list is told of any change. onCreate must run before the other
 * provider methods because it creates the helper they use.
 */
package com.galvalia.screenshare.premium.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galvalia.screenshare.premium.download.BookmarkItem;

/**
 * The app's own store of bookmarks and history: one SQLite table, one row per URL. A row is a
 * bookmark when its bookmark flag is 1, and part of the history when it has been visited.
 */
public class BookmarkProvider extends ContentProvider {

    public static final String AUTHORITY = "com.galvalia.screenshare.premium.bookmarks";
    /**
     * The collection uri has one path segment; ContentUris.withAppendedId adds a second one, the
     * row id, which where and whereArgs then turn into an id condition.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");

    public static final String TABLE = "bookmarks";
    /**
     * Cursor adapters on Android expect a column with this name, so lists can bind the rows
     * directly.
     */
    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String BOOKMARK = "bookmark";
    public static final String VISITS = "visits";
    public static final String DATE = "date";
    public static final String CREATED = "created";
    public static final String FAVICON = "favicon";

    private static ProviderType providerType = ProviderType.INTERNAL;

    private SQLiteOpenHelper helper;

    public static void setProviderType(ProviderType type) {
        providerType = type;
    }

    /**
     * Id -1 adds the URL, or flags the row that already holds it; any other id updates that row.
     */
    public static void saveBookmark(ContentResolver cr, long id, String title, String url, boolean isBookmark) {
        ContentValues values = new ContentValues();
        values.put(TITLE, title);
        values.put(URL, url);
        values.put(BOOKMARK, isBookmark ? 1 : 0);
        if (id == -1) {
            // Looks up any existing row for the same URL, so that saving a URL already in the
            // history updates that row instead of inserting a second one; only the first match is
            // used.
            Cursor c = cr.query(CONTENT_URI, new String[]{ID}, URL + " = ?", new String[]{url}, null);
            try {
                if (c != null && c.moveToFirst()) {
                    id = c.getLong(0);
                }
            } finally {
                if (c != null) c.close();
            }
        }
        if (id == -1) {
            // CREATED is set only on insert, so later saves keep the first creation time that the
            // newest-first order sorts on.
            values.put(CREATED, System.currentTimeMillis());
            cr.insert(CONTENT_URI, values);
        } else {
            cr.update(ContentUris.withAppendedId(CONTENT_URI, id), values, null, null);
        }
    }

    /** The row with this id, or null when there is none. */
    public static BookmarkItem findBookmark(ContentResolver cr, long id) {
        // Selects by the row uri, so where() adds the _id condition; the cursor is closed in
        // finally even when the method returns a result.
        Cursor c = cr.query(ContentUris.withAppendedId(CONTENT_URI, id), new String[]{TITLE, URL}, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return new BookmarkItem(c.getString(0), c.getString(1));
            }
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the database file on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /** The where clause of a uri: the row id of .../bookmarks/#, joined to the caller's clause. */
    private static String where(Uri uri, String selection) {
        // The collection uri has the single segment "bookmarks", so the caller's clause passes
        // through unchanged, and null then matches every row.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // Example: uri .../bookmarks/7 with selection "bookmark = 1" gives "_id = ? AND (bookmark
        // = 1)". The parentheses keep an OR in the caller's clause from escaping the id condition.
        return selection == null ? ID + " = ?" : ID + " = ? AND (" + selection + ")";
    }

    /** The values of that clause: the row id first, then the caller's. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The id placeholder comes first in the clause, so the id must be args[0] and the caller's
        // values shift up by one: ["7", callerArgs...].
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        // The last segment is bound as a string to the _id placeholder.
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, sortOrder);
        // Watches the collection uri whatever uri was queried, so a change to any row refreshes
        // every open cursor.
        c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Uses the same one-or-two segment rule as where(): a collection type for the table and an
        // item type for a single row.
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/bookmark" : "vnd.android.cursor.item/bookmark";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri and its id are not used. SQLiteDatabase.insert returns -1 on failure, and the
        // returned uri then ends in -1.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        // Notifies even when no row matched, so observers may requery for nothing.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return n;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The file name and the schema version 1 are fixed here; a higher version would make
            // SQLiteOpenHelper call onUpgrade.
            super(context, "bookmarks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Visits, date, bookmark and created default to 0, so a row inserted by saveBookmark
            // stays out of the visits > 0 history until it is visited.
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TITLE + " TEXT, " + URL + " TEXT, " + BOOKMARK + " INTEGER DEFAULT 0, "
                    + VISITS + " INTEGER DEFAULT 0, " + DATE + " INTEGER DEFAULT 0, "
                    + CREATED + " INTEGER DEFAULT 0, " + FAVICON + " BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
