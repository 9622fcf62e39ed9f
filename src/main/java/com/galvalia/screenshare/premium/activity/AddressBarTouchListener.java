/*
 * Touch listener for the address bar that turns a finger lift over the bar's right edge into the
 * go, stop or reload action for the current tab. The address comes from the editable field while
 * it is visible, and otherwise from the plain URL text. Both paths end by refreshing the security
 * icon and consuming the event. All other touches return false, so the bar still handles them
 * normally.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.MotionEvent;
import android.view.View;

class AddressBarTouchListener implements View.OnTouchListener
{
    final MainActivity activity;
    
    AddressBarTouchListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                // A touch on the last 40 pixels of the bar acts as the go / stop / reload button.
                if (((int) event.getX()) > v.getWidth() - 40)
                {
                    // While the field is shown, the typed text goes to updateUrlText and
                    // showUrlText is called. Any load in progress is then stopped, and the address
                    // is searched or loaded if it is new, or reloaded if unchanged.
                    if (activity.urlEditText.getVisibility() == View.VISIBLE)
                    {
                        final String url = activity.urlEditText.getText().toString();
                        activity.updateUrlText(activity.currentWebView, url);
                        activity.showUrlText();
                        if (activity.currentWebView.isLoading())
                        {
                            activity.currentWebView.stopLoading();
                        }
                        if (!activity.currentWebView.isCurrentUrl(url))
                        {
                            activity.currentWebView.searchOrLoad(url);
                        }
                        else
                        {
                            activity.currentWebView.reloadOrLoad(activity.currentWebView.getUrl());
                        }
                        
                        activity.updateSecurityIcon(activity.currentWebView, true);
                        return true;
                    }
                    
                    final String url = activity.urlText.getText().toString();
                    // In display mode the edge acts as a toggle: a page that is loading is
                    // stopped, and otherwise a new address loads or the current one reloads.
                    if (activity.currentWebView.isLoading())
                    {
                        activity.currentWebView.stopLoading();
                    }
                    else if (!activity.currentWebView.isCurrentUrl(url))
                    {
                        activity.loadUrl(url);
                    }
                    else
                    {
                        activity.currentWebView.reloadOrLoad(activity.currentWebView.getUrl());
                    }
                    
                    activity.updateSecurityIcon(activity.currentWebView, true);
                    return true;
                }
                break;
        }
        
        return false;
    }
}
