package com.galvalia.screenshare.premium.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the address editor loads what was typed: a URL, or a search for anything else.
 */
class UrlBarKeyListener implements View.OnKeyListener {
    final MainActivity activity;

    UrlBarKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String url = activity.urlEditText.getText().toString();
            activity.showUrlText();
            activity.loadUrl(url);
        }
        return true;
    }
}
