package com.galvalia.screenshare.premium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galvalia.screenshare.premium.client.R;

import java.io.IOException;
import java.util.IllegalFormatException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlUtils {
	public static String buildSearchUrl(Context ctx, String query) {
		String url = null;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The preference is a format string that takes the encoded query at %s, e.g. "search?q=%s"
		// with "cats" gives "search?q=cats".
		final String searchUrlGeneralPref = prefs.getString("GeneralSearchUrl", ctx.getString(R.string.PreferencesActivity_SearchUrlGoogleValue));

		if (searchUrlGeneralPref != null && searchUrlGeneralPref.length() > 0) {
			try {
				// The query is URL-encoded before being placed at %s.
				url = String.format(searchUrlGeneralPref, Uri.encode(query));
			} catch (IllegalFormatException e) {
				e.printStackTrace();
			} // if
		} // if
		// Null when the preference is empty or the format string is invalid.
		return url;
	} // buildSearchUrl

	public static boolean isUrl(String url) {
		// Any string with a dot passes, e.g. "example.com" or "v1.2"; no scheme or host is
		// checked.
		return (url.startsWith("file:///android_asset/") || url.equals("about:blank") || url.contains("."));
	} // isUrl

	public static boolean urlExists(String url) {
		try {
			HttpGet request = new HttpGet(url);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Blocks until the server answers, so this must not run on the main UI thread.
			HttpResponse response = httpClient.execute(request);

			int responseCode = response.getStatusLine().getStatusCode();
			httpClient.getConnectionManager().shutdown();
			// Any status but 404, including 500, counts as existing; network or protocol errors
			// give false.
			return responseCode != 404;
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	} // urlExists

	/**
	 * Prepends http:// unless the URL already starts with a known scheme.
	 */
	public static String addHttpPrefix(String url) {
		if (url != null && url.length()>0) {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("about:blank")) {
				url = "http://" + url;
			} // if
		} // if
		return url;
	} // addHttpPrefix

} // class
