/*
 * Listens for the history menu broadcast, which HistoryFragment registers only while it is
 * resumed. It then shows a clear-history confirm whose click handler clears the history.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.util.DialogHelper;

/**
 * Forwards the history tab's menu selection (item 1, clear history) to the fragment, after a
 * confirm.
 */
class HistoryMenuReceiver extends BroadcastReceiver {

    final HistoryFragment owner;

    HistoryMenuReceiver(final HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing extra defaults to 1, so a broadcast without it also brings up the confirm.
        if (intent.getIntExtra("com.galvalia.screenshare.premium.history.menuselected", 1) == 1) {
            DialogHelper.showConfirmDialog(owner.getActivity(), android.R.drawable.ic_dialog_alert,
                    R.string.Commons_ClearHistory, R.string.Commons_NoUndoMessage, new ClearHistoryConfirmListener(owner));
        }
    }
}
