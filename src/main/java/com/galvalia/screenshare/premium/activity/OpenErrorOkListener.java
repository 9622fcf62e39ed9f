package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * OK of the "cannot open" dialog: the dialog closes itself.
 */
class OpenErrorOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    OpenErrorOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
