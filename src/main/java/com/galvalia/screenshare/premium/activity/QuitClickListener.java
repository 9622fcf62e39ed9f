/*
 * Quit confirm click: calls finishWithDelay with 1500, whichever button was pressed.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Confirms quitting the browser.
 */
class QuitClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    QuitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithDelay(1500);
    }
}
