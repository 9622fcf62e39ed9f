package com.galvalia.screenshare.premium.download;

/**
 * One row of the bookmarks and history store.
 */
public class BookmarkItem {
    private String title;
    private String url;

    public BookmarkItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() { return title; }

    public String getUrl() { return url; }
}
