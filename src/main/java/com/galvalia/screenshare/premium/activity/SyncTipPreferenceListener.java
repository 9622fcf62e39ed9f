/*
 * When the sync tip closes with "don't show again" ticked, stores false under
 * ShowSyncingActionTips in the purchase manager's shared preferences; a plain close writes
 * nothing.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.SharedPreferences;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.util.TipCallback;

/**
 * "Don't show again" on the sync tip turns the tip off.
 */
class SyncTipPreferenceListener implements TipCallback {
    final MainActivity activity;

    SyncTipPreferenceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTipClosed(boolean dontShowAgain) {
        if (dontShowAgain) {
            SharedPreferences.Editor editor = PurchaseManager.getInstance().getPreferences().edit();
            editor.putBoolean("ShowSyncingActionTips", false);
            // commit writes synchronously and returns whether the write succeeded; that result is
            // not checked.
            editor.commit();
        }
    }
}
