package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Whichever button is pressed, closes the dialog and clears the history.
 */
class ClearHistoryConfirmListener implements DialogInterface.OnClickListener
{
    final HistoryFragment owner;
    
    
    ClearHistoryConfirmListener(final HistoryFragment owner)
    {
        this.owner = owner;
    }
    
    
    @Override
    public void onClick(final DialogInterface dialog, final int whichButton)
    {
        dialog.dismiss();
        owner.clearHistory();
    }
}
