/*
 * Cancel listener for the update dialog. Cancelling still opens the remote browser download page,
 * using the same URL choice as RemoteDownloadClickListener.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;

class RemoteDownloadCancelListener implements DialogInterface.OnCancelListener
{
  final MainActivity activity;

  RemoteDownloadCancelListener(final MainActivity activity)
  {
    this.activity = activity;
  }


  @Override
  public void onCancel(final DialogInterface dialog)
  {
    // Cleared before launching, so the activity no longer holds the cancelled dialog.
    activity.updateDialog = null;
    try
    {
      // The server package flag chooses between the two download URL resources.
      String url = activity.getString(BrowserApplication.instance.isServerPackage ? R.string.remote_browser_download_url : R.string.remote_browser_download_url_tablet);
      final Uri uri = Uri.parse(url);
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    }
    catch (final ActivityNotFoundException ex)
    {
      Toast.makeText(activity, R.string.no_market_player, Toast.LENGTH_SHORT).show();
    }
  }
}
