package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Whichever button is pressed, closes the dialog and clears syncSuspendedDialog.
 */
class DialogDismissClearListener2 implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    DialogDismissClearListener2(final MainActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int whichButton)
    {
        dialog.dismiss();
        activity.syncSuspendedDialog = null;
    }
}
