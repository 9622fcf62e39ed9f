/*
 * Dialog button listener that nulls the activity's syncSuspendedDialog field whichever button was
 * pressed; unlike the dismiss variant, it does not call dismiss on the dialog.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Any button clears the syncSuspendedDialog reference.
 */
class SyncSuspendedClearListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    
    SyncSuspendedClearListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        activity.syncSuspendedDialog = null;
    }
}
