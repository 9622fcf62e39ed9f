/*
 * Builds the long-press menu for a WebView from its hit test result. Links, images and email
 * addresses each get their own items, and any other hit type adds nothing. Each item carries an
 * intent whose extras hold the hit type and the link, image or address, so a selection can be
 * handled from the item alone. For image links, the link target is also requested asynchronously
 * through the activity's uiHandler.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.galvalia.screenshare.premium.client.R;

/**
 * A class for modifying the context menu displayed when more information is
 * requested for a URL.
 */
class WebContextMenuListener implements android.view.View.OnCreateContextMenuListener {

	final MainActivity activity;
	
	WebContextMenuListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		final WebView webView = (WebView)view;
		final WebView.HitTestResult result = webView.getHitTestResult();
		final int resultType = result.getType();
		// All four link hit types take this branch. For SRC_IMAGE_ANCHOR_TYPE, getExtra returns
		// the image source rather than the link target.
		if ((resultType == WebView.HitTestResult.ANCHOR_TYPE) || (resultType == WebView.HitTestResult.SRC_ANCHOR_TYPE) 
			|| (resultType == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) || (resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			final Intent intent = new Intent();
			intent.putExtra("EXTRA_ID_TYPE", resultType);
			intent.putExtra("EXTRA_ID_URL", result.getExtra());
			if (resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				// the link target of an image link is delivered to the handler
				activity.contextUrl = null;
				// contextUrl was cleared just before this call, so a target left over from an
				// earlier menu is not taken for this one. Message 5000 reaches uiHandler once the
				// WebView has the href.
				webView.requestFocusNodeHref(activity.uiHandler.obtainMessage(5000));
			}
			// All items share one intent and one group. With equal order values they appear in the
			// order added, so Copy (15) shows before Download (14).
			menu.add(0, 11, 0, R.string.Main_MenuOpen).setIntent(intent);
			menu.add(0, 12, 0, R.string.Main_MenuOpenNewTab).setIntent(intent);
			menu.add(0, 13, 0, R.string.Main_MenuOpenInRemoteWindow).setIntent(intent);
			menu.add(0, 15, 0, R.string.Main_MenuCopyLinkUrl).setIntent(intent);
			menu.add(0, 14, 0, R.string.Main_MenuDownload).setIntent(intent);
			menu.add(0, 17, 0, R.string.Main_MenuShareLinkUrl).setIntent(intent);
			menu.setHeaderTitle(intent.getStringExtra("EXTRA_ID_URL"));
		} else if (resultType == WebView.HitTestResult.IMAGE_TYPE) {
			// Create an intent
			final Intent intent = new Intent();
			intent.putExtra("EXTRA_ID_TYPE", resultType);
			intent.putExtra("EXTRA_ID_URL", result.getExtra());
			// Menu options for an image.
			menu.add(0, 11, 0, R.string.Main_MenuViewImage)
			  .setIntent(intent);
			menu.add(0, 15, 0, R.string.Main_MenuCopyImageUrl)
			  .setIntent(intent);
			menu.add(0, 13, 0, R.string.Main_MenuOpenInRemoteWindow).setIntent(intent);
			menu.add(0, 14, 0, R.string.Main_MenuDownloadImage).setIntent(intent);
			menu.add(0, 17, 0, R.string.Main_MenuShareImageUrl).setIntent(intent);
			// Image hits get no new-tab item, and the header shows the image URL.
			menu.setHeaderTitle(result.getExtra());
		} else if (resultType == WebView.HitTestResult.EMAIL_TYPE) {
			// Create an intent
			final Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("EXTRA_ID_TYPE", resultType);
			intent.setAction("com.galvalia.screenshare.missemailapk.VIEW");
			// The menu starts the item's intent from its own context, not from the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The address becomes a mailto URI on an intent aimed at MainActivity with its own
			// action. Copy and share use copyIntent, which carries the bare address instead.
			intent.setData(Uri.parse("mailto:" + result.getExtra()));
			// Menu options for an email link.
			menu.add(0, 16, 0, R.string.Main_MenuSendEmail).setIntent(intent);

			final Intent copyIntent = new Intent();
			copyIntent.putExtra("EXTRA_ID_TYPE", resultType);
			copyIntent.putExtra("EXTRA_ID_URL", result.getExtra());
			menu.add(0, 15, 0, R.string.Main_MenuCopyEmailUrl).setIntent(copyIntent);
			menu.add(0, 17, 0, R.string.Main_MenuShareEmailUrl).setIntent(copyIntent);
			menu.setHeaderTitle(result.getExtra());            
		}
	}
}
