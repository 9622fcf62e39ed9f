package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Confirms quitting the browser.
 */
class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithDelay(1500);
    }
}
