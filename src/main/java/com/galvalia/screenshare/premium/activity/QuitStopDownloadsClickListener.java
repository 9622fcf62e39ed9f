/*
 * Quit confirm for use while downloads are running: calls syncAllItems on the PurchaseManager
 * singleton, then makes the same finishWithDelay(1500) call as QuitClickListener.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;

/**
 * Confirms quitting while files are downloading: the downloads are stopped first.
 */
class QuitStopDownloadsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    QuitStopDownloadsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs before the finish is scheduled.
        PurchaseManager.getInstance().syncAllItems();
        activity.finishWithDelay(1500);
    }
}
