package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * OK of the "cannot open" dialog: the dialog closes itself.
 */
class MainDialogUnused implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogUnused(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
