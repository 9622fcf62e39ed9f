/*
 * Click listener that closes the about screen: any click finishes the AboutActivity given to its
 * constructor.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;

class AboutCloseListener implements View.OnClickListener
{
    final AboutActivity activity;
    
    AboutCloseListener(final AboutActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(final View view)
    {
        activity.finish();
    }
}
