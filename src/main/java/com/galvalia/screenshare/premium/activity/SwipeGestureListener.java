package com.galvalia.screenshare.premium.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal fling switches to the next or previous tab once the page cannot scroll further
 * that way, when the tab-flinging setting is on.
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MainActivity activity;

    SwipeGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null || !activity.useFlingerSwitchMethod() || activity.currentWebView == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) < 100 || Math.abs(dx) < 2 * Math.abs(dy)) {
            return false;
        }
        // a fling to the left moves on to the page's right side, then to the next tab
        int direction = dx < 0 ? 1 : -1;
        if (activity.currentWebView.canScrollInDirection(direction)) {
            return false;
        }
        activity.currentWebView.pauseWebView();
        if (direction > 0) {
            activity.showNextTab(true);
        } else {
            activity.showPreviousTab(true);
        }
        activity.currentWebView.resumeWebView();
        return true;
    }
}
