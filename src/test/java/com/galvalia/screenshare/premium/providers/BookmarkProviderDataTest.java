/*
 * Records one history visit to a.example, then saves bookmarks by id -1 and edits one by its id,
 * checking row counts, titles and URLs through the provider and its wrapper.
 */
package com.galvalia.screenshare.premium.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class BookmarkProviderDataTest {

    /**
     * Reads the count before closing, because a closed cursor can no longer be asked; every cursor
     * passed in is used up.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Id -1 inserts a new URL or flags the row that has it; another id updates that row. */
    @Test
    public void saveBookmarkInsertsOrFlagsByUrlAndUpdatesById() {
        ContentResolver cr = AppHost.app().getContentResolver();
        // The visit comes first, so the -1 save of the same URL meets a row that already exists.
        BookmarksProviderWrapper.updateHistory(cr, "Visited A", "http://a.example/", null);

        BookmarkProvider.saveBookmark(cr, -1L, "A", "http://a.example/", true);
        BookmarkProvider.saveBookmark(cr, -1L, "B", "http://b.example/", true);

        // Two rows in all, not three: saving the visited URL reused its history row instead of
        // adding one.
        assertEquals(2, count(cr.query(BookmarkProvider.CONTENT_URI, null, null, null, null)));
        Cursor c = BookmarksProviderWrapper.getBookmarks(cr, 0);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // Column 0 is the id and column 1 the title; the first bookmark row here is A.
        long idA = c.getLong(0);
        assertEquals("A", c.getString(1));
        c.close();
        // The reused row still counts as history.
        assertEquals(1, count(BookmarksProviderWrapper.getHistory(cr)));

        // An update by id replaces the URL as well, and the row count stays at two.
        BookmarkProvider.saveBookmark(cr, idA, "A2", "http://a2.example/", true);
        assertEquals(2, count(cr.query(BookmarkProvider.CONTENT_URI, null, null, null, null)));
        assertEquals("http://a2.example/", BookmarkProvider.findBookmark(cr, idA).getUrl());
        assertEquals("A2", BookmarkProvider.findBookmark(cr, idA).getTitle());
        // An id that no row has gives null rather than an empty bookmark.
        assertNull(BookmarkProvider.findBookmark(cr, idA + 100));
    }
}
