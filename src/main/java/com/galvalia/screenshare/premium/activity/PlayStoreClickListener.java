/*
 * Dialog button listener that opens the URL given at construction with a VIEW intent started from
 * the main activity.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class PlayStoreClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    PlayStoreClickListener(final MainActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    private final String url;

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        try
        {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            // An ActivityNotFoundException means no app can open the URL, so a fixed toast message
            // is shown instead of rethrowing.
            Toast.makeText(activity, "Your device does not have Google Play.", Toast.LENGTH_SHORT).show();
        }
    }
}
