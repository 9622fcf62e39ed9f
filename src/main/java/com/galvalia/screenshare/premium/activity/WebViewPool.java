/*
 * Tracks the BrowserWebViews it creates: obtainWebView builds one, links it to its parent view and
 * container, adds it filling that container and records it; releaseWebView undoes this only for
 * views it recorded.
 */
package com.galvalia.screenshare.premium.activity;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvalia.screenshare.premium.f.BrowserWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the tabs' WebViews in their containers and destroys them again.
 */
class WebViewPool {
    private final List<BrowserWebView> webViews = new ArrayList<BrowserWebView>();

    /**
     * Returns null when no WebView can be created.
     */
    BrowserWebView obtainWebView(MainActivity activity, FrameLayout container, int count, BrowserWebView parent) {
        BrowserWebView webView;
        // WebView construction can throw; callers get null and must check for it.
        try {
            webView = new BrowserWebView(activity);
        } catch (RuntimeException e) {
            Log.e("", "WebView creation failed: " + e.getMessage());
            return null;
        }
        webView.setParentWebView(parent);
        webView.setParentLayout(container);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webViews.add(webView);
        return webView;
    }

    void releaseWebView(BrowserWebView webView) {
        // remove returns false for a view never obtained here or already released, so a second
        // release of the same view does nothing.
        if (webViews.remove(webView)) {
            FrameLayout container = webView.getParentLayout();
            if (container != null) {
                container.removeView(webView);
            }
            webView.destroy();
        }
    }

    void releaseAll() {
        // Iterates over a copy because releaseWebView removes from webViews; walking the list
        // itself would throw ConcurrentModificationException.
        for (BrowserWebView webView : new ArrayList<BrowserWebView>(webViews)) {
            releaseWebView(webView);
        }
    }
}
