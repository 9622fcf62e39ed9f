/*
 * Connects the WebView's browser-level callbacks to MainActivity. New windows become new tabs, and
 * JavaScript dialogs and geolocation requests become AlertDialogs. Progress, title and icon events
 * update the activity's toolbar and saved data. Dialog buttons are handled by small listener
 * objects, each holding the JsResult or permission callback it resolves. The video poster, the
 * video progress view and the pending file-upload callback live in static fields of MainActivity,
 * so every instance of this client shares them and they persist between calls.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.task.FaviconSaver;
import com.galvalia.screenshare.premium.f.BrowserWebView;

class BrowserChromeClient extends WebChromeClient {

	final MainActivity activity;
	
	BrowserChromeClient(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		// Decoded once and cached in a static field, so later calls from any tab reuse the same
		// bitmap.
		if (MainActivity.defaultVideoPoster == null) {
			MainActivity.defaultVideoPoster = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_video_poster);
		}
		return MainActivity.defaultVideoPoster;
	}
	
	@Override
	public View getVideoLoadingProgressView() {
		// Inflated without a parent and cached statically, so every tab gets the same view
		// instance.
		if (MainActivity.videoProgressView == null) {
			final LayoutInflater inflater = LayoutInflater.from(activity);
			MainActivity.videoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
		}
		return MainActivity.videoProgressView;
	}
	
	@Override
	public boolean onCreateWindow(final WebView view, final boolean dialog, final boolean userGesture,
			final Message resultMsg) {
		
		// The new window exists only after a WebView is set on this transport and resultMsg is
		// sent.
		final WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
		// Under low memory the oldest tab other than the opener is closed first, but never the only tab.
		if (activity.isLowMemory() && (activity.viewFlipper.getChildCount() > 1)) {
			activity.closeOldestTabExcept((BrowserWebView) view);
		}
		int previousTab = activity.viewFlipper.getDisplayedChild();
		// Returning false tells the WebView that no window was created, and resultMsg is then
		// never sent.
		if (!activity.createWebViewTab(false, previousTab, true)) {
			return false;
		}
		// The activity's currentWebView, as createWebViewTab leaves it, becomes the popup's
		// WebView.
		transport.setWebView(activity.currentWebView);
		resultMsg.sendToTarget();
		return true;
	}
	
	/**
	 * Asks the user whether the origin may use location information.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity.currentWebView.getContext());
		builder.setTitle(R.string.alert_title);
		// The dialog closes only through Yes or No, and each of them answers the callback.
		builder
			.setMessage(R.string.geo_location_prompt)
			.setCancelable(false)
			.setPositiveButton(R.string.Commons_Yes, new GeoPermissionAllowListener(this, callback, origin))
			.setNegativeButton(R.string.Commons_No, new GeoPermissionDenyListener(this, callback, origin));
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onHideCustomView() {
		activity.exitFullscreenVideo();
	}
	
	/**
	 * Alert javascript method override. Allows javascript to display an alert to the user.
	 */
	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message,
			final JsResult result) {
		// in case a custom view is currently visible, we will remove it first
		if (activity.fullscreenView != null) {
			activity.exitFullscreenVideo();
		}
		// With cancelling disabled, OK is the only way out and it confirms the result. Returning
		// true tells the WebView this client owns the dialog, and the page's script waits until
		// the result is resolved.
		new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.Commons_JavaScriptDialog).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result))
				.setCancelable(false).create().show();
		return true;
	};
	
	/**
	 * Confirm javascript method override. Allows javascript to display a confirmation to the user.
	 */
	@Override
	public boolean onJsConfirm(final WebView view, final String url, final String message,
			final JsResult result) {
		// in case a custom view is currently visible, we will remove it first
		if (activity.fullscreenView != null) {
			activity.exitFullscreenVideo();
		}
		// OK confirms and Cancel cancels the result, so the page's confirm() returns true or
		// false.
		new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.Commons_JavaScriptDialog).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
				.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
				.setCancelable(false).create().show();
		return true;
	};
	
	/**
	 * Prompt javascript method override. This method allows javascript running
	 * on the page to display a dialog requesting user input.
	 * @return Always returns true.
	 */
	@Override
	public boolean onJsPrompt(final WebView view, final String url, final String message,
			final String defaultValue, final JsPromptResult result) {
		// in case a custom view is currently visible, we will remove it first
		if (activity.fullscreenView != null) {
			activity.exitFullscreenVideo();
		}
		// Build the view that will be displayed in the dialog.
		final LayoutInflater factory = LayoutInflater.from(activity);
		// The OK listener receives this same view and reads the input field back out of it.
		final View dialogView = factory.inflate(R.layout.javascript_prompt_dialog, null);
		final TextView promptText = (TextView) dialogView.findViewById(R.id.JavaScriptPromptMessage);
		promptText.setText(message);
		final EditText inputField = (EditText) dialogView.findViewById(R.id.JavaScriptPromptInput);
		inputField.setText(defaultValue);
		// OK confirms with the typed text, while Cancel and a dialog cancel both cancel the
		// result, so the page's prompt() gets the text or null.
		new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.Commons_JavaScriptDialog)
				.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,	new JsPromptOkListener(this, dialogView, result))
				.setNegativeButton(android.R.string.cancel, new JsPromptCancelListener(this, result))
				.setOnCancelListener(new JsPromptDismissListener(this, result))
				.show();
		return true;
	};
	
	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		((BrowserWebView) view).setProgress(newProgress);
		// At 100 percent, cookies are flushed and the security icon is refreshed before the
		// progress display is updated.
		if (newProgress == 100) {
			CookieSyncManager.getInstance().sync();
			activity.updateSecurityIcon(view, true);
		}
		activity.updateProgress(view, newProgress);
		// While paused, tabs still in tabList broadcast their progress together with their tab
		// index.
		if (activity.paused) {
			// indexOf returns -1 for a view no longer in tabList, so such views send no broadcast.
			// The index extra is the tab's position, for example 2 for the third tab.
			if (activity.tabList.indexOf(view) >= 0) {
				final Intent intent = new Intent("com.galvalia.browser.refreshwebview");
				intent.putExtra("index", activity.getTabList().indexOf(view));
				activity.sendBroadcast(intent);
			}
		}	
	}
	
	@Override
	public void onReachedMaxAppCacheSize(final long requiredStorage, final long quota,
		final WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the required size, so a request for 5 MB sets a 10 MB quota.
		quotaUpdater.updateQuota(requiredStorage * 2);
	}
	
	@Override
	public void onReceivedIcon(final WebView view, final Bitmap icon) {
		// The favicon is saved on a new thread, together with the current and original URL, so the
		// UI thread does not wait for the save.
		new Thread(new FaviconSaver(activity, view.getUrl(), view.getOriginalUrl(), icon)).start();
		if (view instanceof BrowserWebView) {
			activity.updateSecurityIcon(view, false);
		}
		super.onReceivedIcon(view, icon);
	}
	
	@Override
	public void onReceivedTitle(final WebView view, final String title) {
		// Only the visible tab updates the toolbar title, but startUrlTask runs for every tab's
		// title.
		if (view == activity.currentWebView) {
			activity.updateTitle();
		}
		activity.startUrlTask(title, view.getUrl(), view.getOriginalUrl());
		super.onReceivedTitle(view, title);
	}
	
	@Override
	public void onShowCustomView(final View view, final int requestedOrientation,
		final android.webkit.WebChromeClient.CustomViewCallback callback) {
		// Both variants ignore the requested orientation. onHideCustomView undoes the switch
		// through exitFullscreenVideo.
		activity.showCustomView(view, callback);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback) {
		activity.showCustomView(view, callback);
	}
	
	public void openFileChooser(final ValueCallback<Uri> filePathCallback) {
		openFileChooser(filePathCallback, ""); //$NON-NLS-1$
	}
	
	public void openFileChooser(final ValueCallback<Uri> filePathCallback,
		final String acceptType) {
		// Only one upload can be pending at a time. While fileUploadCallback is set, further
		// requests start no chooser; otherwise the chooser starts under request code 2.
		if (MainActivity.fileUploadCallback == null) {
			MainActivity.fileUploadCallback = filePathCallback;
			activity.startActivityForResult(activity.createFileChooserIntent(), 2);
		}
	}
	
	@Override
	public void openFileChooser(final ValueCallback<Uri> filePathCallback,
		final String acceptType, final String capture) {
		// The capture hint is ignored, and the call delegates to the two-argument version.
		openFileChooser(filePathCallback, acceptType);
		if (MainActivity.fileUploadCallback == null) {
			MainActivity.fileUploadCallback = filePathCallback;
		}
	}
}
