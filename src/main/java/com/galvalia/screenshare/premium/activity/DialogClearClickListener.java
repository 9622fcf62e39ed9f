package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Any button clears the syncSuspendedDialog reference.
 */
class DialogClearClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    
    DialogClearClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        activity.syncSuspendedDialog = null;
    }
}
