/*
 * Writes a page icon onto the rows whose URL equals url or originalUrl through
 * BookmarksProviderWrapper.updateFavicon, meant to run off the page-load path as a Runnable.
 */
package com.galvalia.screenshare.premium.task;

import android.graphics.Bitmap;

import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;

/**
 * Stores a page's icon on its bookmark or history row.
 */
public class FaviconSaver implements Runnable {

	final MainActivity activity;
	private final String url;
	private final String originalUrl;
	private final Bitmap favicon;

	public FaviconSaver(MainActivity activity, String url, String originalUrl, Bitmap favicon) {
		this.activity = activity;
		this.url = url;
		this.originalUrl = originalUrl;
		this.favicon = favicon;
	}

	@Override
	public void run() {
		// updateFavicon compresses the bitmap, so a null icon or URL ends the task here.
		if (url == null || favicon == null) {
			return;
		}
		// Any provider or compression failure is printed and does not leave run().
		try {
			BookmarksProviderWrapper.updateFavicon(activity.getContentResolver(), url, originalUrl, favicon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
