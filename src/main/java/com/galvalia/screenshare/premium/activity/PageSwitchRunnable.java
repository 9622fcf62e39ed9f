/*
 * Switches the browser to the tab chosen with setTargetPage, pausing the old WebView and resuming
 * the new one.
 */
package com.galvalia.screenshare.premium.activity;

import com.galvalia.screenshare.premium.f.BrowserWebView;

/**
 * Shows the tab at the target position and makes it the current one.
 */
class PageSwitchRunnable implements Runnable {
    final MainActivity activity;
    /**
     * Stays -1 until set, so running before setTargetPage does nothing.
     */
    private int targetPage = -1;

    PageSwitchRunnable(MainActivity activity) {
        this.activity = activity;
    }

    void setTargetPage(int index) {
        targetPage = index;
    }

    @Override
    public void run() {
        // Also catches an index that no longer exists once tabs have been closed.
        if (activity.destroyed || targetPage < 0 || targetPage >= activity.tabList.size()) {
            return;
        }
        BrowserWebView target = activity.tabList.get(targetPage);
        // Switching to the tab already shown skips the pause and resume.
        if (target == activity.currentWebView) {
            return;
        }
        activity.currentWebView.pauseWebView();
        synchronized (activity.viewFlipper) {
            // Animations are cleared so the flip happens at once.
            activity.viewFlipper.setInAnimation(null);
            activity.viewFlipper.setOutAnimation(null);
            activity.viewFlipper.setDisplayedChild(targetPage);
        }
        // currentWebView is updated before the sort, the resume and the toolbar refresh run.
        activity.currentWebView = target;
        activity.sortTabsAndSelect(target);
        target.resumeWebView();
        activity.updateToolbar();
    }
}
