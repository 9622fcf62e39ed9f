/*
 * Receiver for the download list. On its one action it calls PurchaseManager.retainPending and
 * then refreshes the fragment's list.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;

class DownloadListReceiver extends BroadcastReceiver {

    final DownloadListFragment fragment;

    DownloadListReceiver(DownloadListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action is checked even though the fragment's filter registers only this one, so any
        // other intent is ignored.
        if ("com.galvalia.screenshare.premium.menuselected0".equals(intent.getAction())) {
            PurchaseManager.getInstance().retainPending();
            fragment.adapter.notifyDataSetChanged();
        }
    }

}
