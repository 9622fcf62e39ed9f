package com.galvalia.screenshare.host;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side: Robolectric has no WebView provider, so WebIconDatabase.getInstance() throws. Here it
 * hands out an icon database that keeps nothing (the host's WebViews load no pages, so there are
 * no icons to keep).
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    private static WebIconDatabase instance;

    @Implementation
    protected static synchronized WebIconDatabase getInstance() {
        if (instance == null) {
            instance = new HostIconDatabase();
        }
        return instance;
    }

    static class HostIconDatabase extends WebIconDatabase {
        @Override
        public void open(String path) {
        }

        @Override
        public void close() {
        }

        @Override
        public void removeAllIcons() {
        }

        @Override
        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        @Override
        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        }

        @Override
        public void retainIconForPageUrl(String url) {
        }

        @Override
        public void releaseIconForPageUrl(String url) {
        }
    }
}
