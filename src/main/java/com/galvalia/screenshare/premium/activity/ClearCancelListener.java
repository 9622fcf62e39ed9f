package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * On cancel, clears the loadSuspendedDialog reference.
 */
class ClearCancelListener implements DialogInterface.OnCancelListener
{
    final MainActivity activity;
    
    ClearCancelListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        activity.loadSuspendedDialog = null;
    }
}
