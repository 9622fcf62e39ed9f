/*
 * Dialog button listener that first dismisses the dialog it is called for, then nulls the
 * activity's syncSuspendedDialog field, so the field never points at a dismissed dialog.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Whichever button is pressed, closes the dialog and clears syncSuspendedDialog.
 */
class SyncSuspendedDismissListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    SyncSuspendedDismissListener(final MainActivity activity)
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
