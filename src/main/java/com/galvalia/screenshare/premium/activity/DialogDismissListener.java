package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Whichever button is pressed, closes the dialog and reloads the history.
 */
class DialogDismissListener implements DialogInterface.OnClickListener
{
    final HistoryActivity owner;
    
    
    DialogDismissListener(final HistoryActivity owner)
    {
        this.owner = owner;
    }
    
    
    @Override
    public void onClick(final DialogInterface dialog, final int whichButton)
    {
        dialog.dismiss();
        owner.reloadHistory();
    }
}
