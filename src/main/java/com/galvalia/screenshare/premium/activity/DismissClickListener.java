package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * No on the update dialogs: closes the dialog and clears updateDialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.updateDialog = null;
    }
}
