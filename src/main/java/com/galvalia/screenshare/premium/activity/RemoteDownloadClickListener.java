/*
 * Dialog button listener that dismisses the update dialog, clears the activity's reference to it,
 * and opens the remote browser download page that matches the installed package type.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;

class RemoteDownloadClickListener implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  RemoteDownloadClickListener(final MainActivity activity)
  {
    this.activity = activity;
  }


  @Override
  public void onClick(final DialogInterface dialog, final int which)
  {
    dialog.dismiss();
    activity.updateDialog = null;

    try
    {
      // When isServerPackage is set, remote_browser_download_url is used; otherwise the tablet URL
      // resource is used.
      String url = activity.getString(BrowserApplication.instance.isServerPackage ? R.string.remote_browser_download_url : R.string.remote_browser_download_url_tablet);
      final Uri uri = Uri.parse(url);
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    }
    catch (final ActivityNotFoundException ex)
    {
      // If no app can handle the URL, a short toast is shown instead.
      Toast.makeText(activity, R.string.no_market_player, Toast.LENGTH_SHORT).show();
    }
  }
}
