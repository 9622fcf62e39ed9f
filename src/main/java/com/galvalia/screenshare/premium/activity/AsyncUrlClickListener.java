/*
 * Dialog button listener that clears the activity's reference to the suspended-sync dialog, then
 * loads the current tab's pending async URL directly, but only if one is set.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

class AsyncUrlClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    
    AsyncUrlClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        activity.syncSuspendedDialog = null;
        String asyncUrl = activity.currentWebView.getAsyncUrl();
        if (asyncUrl != null)
        {
            activity.currentWebView.loadUrlDirect(asyncUrl);
        }
    }
}
