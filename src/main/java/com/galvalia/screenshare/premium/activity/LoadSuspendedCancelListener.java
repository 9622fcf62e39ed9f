/*
 * Sets MainActivity.loadSuspendedDialog to null when that dialog is cancelled.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * On cancel, clears the loadSuspendedDialog reference.
 */
class LoadSuspendedCancelListener implements DialogInterface.OnCancelListener
{
    final MainActivity activity;
    
    LoadSuspendedCancelListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        // Cancelling does not go through the click listener, so the field is reset here as well.
        activity.loadSuspendedDialog = null;
    }
}
