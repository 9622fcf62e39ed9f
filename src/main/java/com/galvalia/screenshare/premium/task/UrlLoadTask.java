/*
 * Runnable that records one page visit through BookmarksProviderWrapper.updateHistory, which
 * either raises the visit count of the row for url or originalUrl or inserts a new row.
 */
package com.galvalia.screenshare.premium.task;

import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;

/**
 * Records a visited page, with its title, in the history.
 */
public class UrlLoadTask implements Runnable {

	final MainActivity activity;
	private final String title;
	private final String url;
	private final String originalUrl;

	public UrlLoadTask(MainActivity activity, String title, String url, String originalUrl) {
		this.activity = activity;
		this.title = title;
		this.url = url;
		this.originalUrl = originalUrl;
	}

	@Override
	public void run() {
		// Bundled asset pages and about: pages are never entered in the history, and neither is a
		// null url.
		if (url == null || url.startsWith("file:///android_asset/") || url.startsWith("about:")) {
			return;
		}
		// A failing provider call is printed and does not leave run().
		try {
			BookmarksProviderWrapper.updateHistory(activity.getContentResolver(), title, url, originalUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
