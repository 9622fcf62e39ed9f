/*
 * Connects each tab's WebView to its BrowserWebView wrapper and to MainActivity. Load start,
 * finish and error events are passed on in a fixed order, and URLs the WebView cannot load itself
 * are handed to openExternalUrl. HTTP auth requests are answered from the credentials the WebView
 * has stored.
 */
package com.galvalia.screenshare.premium.webview;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.f.BrowserWebView;

/**
 * Reports the tabs' page loads to their BrowserWebView and to MainActivity; schemes other than
 * the web's go to the application that handles them.
 */
public class BrowserWebViewClient extends WebViewClient {

	final MainActivity activity;

	public BrowserWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Every view this client serves must be a BrowserWebView; the casts in each callback throw
		// otherwise.
		BrowserWebView webView = (BrowserWebView) view;
		// The tab is told about the new URL before the activity callbacks, so these callbacks see
		// the tab already updated.
		webView.loadNewUrl(url);
		activity.onPageStarted(view, url);
		activity.onWebViewStarted(webView);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		((BrowserWebView) view).completeLoading();
		activity.onPageFinished(view, url);
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Matching is case-sensitive, so "HTTP:" goes to openExternalUrl. Returning false lets the
		// WebView load the URL itself, after the activity is told of the attempt together with the
		// current URL.
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")
				|| url.startsWith("about:") || url.startsWith("javascript:") || url.startsWith("data:")) {
			activity.onUrlLoadAttempt((BrowserWebView) view, url, view.getUrl());
			return false;
		}
		// Example: "mailto:a@b" goes to openExternalUrl, and true tells the WebView not to load
		// it.
		activity.openExternalUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		((BrowserWebView) view).onReceivedError(errorCode, description, failingUrl);
	}

	/**
	 * Answers with the credentials stored for the host and realm (setHttpAuthCredentials), or
	 * cancels when there are none.
	 */
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Returns the stored username and password for this host and realm, or null when none are
		// stored.
		String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
		if (credentials != null && credentials.length == 2 && credentials[0] != null && credentials[1] != null) {
			handler.proceed(credentials[0], credentials[1]);
		} else {
			// Without a full pair the request is cancelled instead of asking the user.
			handler.cancel();
		}
	}
}
