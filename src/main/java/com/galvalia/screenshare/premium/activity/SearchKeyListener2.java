package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key while the dialog is open. Every other key keeps its default handling.
 */
class SearchKeyListener2 implements DialogInterface.OnKeyListener
{
    final MainActivity activity;
    
    SearchKeyListener2(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }
        
        return false;
    }
}
