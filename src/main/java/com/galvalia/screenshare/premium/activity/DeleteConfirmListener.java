package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Once the user confirms, asks the finished-files list to delete all its files.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final FragmentDownloadTabs activity;

    DeleteConfirmListener(FragmentDownloadTabs activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendBroadcast(new Intent("com.galvalia.screenshare.premium.menuselected1"));
    }
}
