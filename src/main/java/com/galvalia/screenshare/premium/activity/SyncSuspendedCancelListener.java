/*
 * Keeps the activity it is built with and, when the dialog it is set on is cancelled, nulls that
 * activity's syncSuspendedDialog field without touching the dialog itself.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * On cancel, clears the syncSuspendedDialog reference.
 */
class SyncSuspendedCancelListener implements DialogInterface.OnCancelListener
{
    final MainActivity activity;
    
    SyncSuspendedCancelListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        activity.syncSuspendedDialog = null;
    }
}
