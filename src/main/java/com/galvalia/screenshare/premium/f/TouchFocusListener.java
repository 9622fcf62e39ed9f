/*
 * Requests focus for the touched view on touch down or up if it lacks focus, returning false so
 * the view still handles the event; BrowserWebView installs it below Honeycomb.
 */
package com.galvalia.screenshare.premium.f;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {
    final BrowserWebView owner;

    TouchFocusListener(BrowserWebView owner) {
        this.owner = owner;
    }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
            }
            return false;
        }

}
