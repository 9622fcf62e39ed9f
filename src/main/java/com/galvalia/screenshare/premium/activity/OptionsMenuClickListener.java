/*
 * Click listener for the options button that asks the main activity to show the menu suited to its
 * current orientation.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class OptionsMenuClickListener implements View.OnClickListener
{
    final MainActivity activity;
    
    OptionsMenuClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(final View view)
    {
        activity.showMenuForOrientation();
    }
}
