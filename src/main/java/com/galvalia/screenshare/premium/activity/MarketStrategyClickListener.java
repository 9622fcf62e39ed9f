/*
 * Dialog button listener for the upgrade offer that MarketStrategyTask shows. It opens the client
 * download URL from string resources with a VIEW intent, in whichever app handles it.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;

class MarketStrategyClickListener implements DialogInterface.OnClickListener
{
    final MarketStrategyTask task;
    
    MarketStrategyClickListener(final MarketStrategyTask task)
    {
        this.task = task;
    }
    
    
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        
        try
        {
            final String url = task.activity.getString(R.string.MarketStrategy_PremiumBrowserClientDownloadUrl);
            final Uri uri = Uri.parse(url);
            
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            task.activity.startActivity(intent);
        }
        catch (final ActivityNotFoundException ex)
        {
            Toast.makeText(task.activity, R.string.no_market_player, Toast.LENGTH_SHORT).show();
        }
    }
}
