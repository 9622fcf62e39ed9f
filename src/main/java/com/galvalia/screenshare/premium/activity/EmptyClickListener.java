package com.galvalia.screenshare.premium.activity;

import android.view.View;

/**
 * Takes clicks on the bottom bar between its buttons, so they do not reach the page.
 */
class EmptyClickListener implements View.OnClickListener {
    final MainActivity activity;

    EmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
