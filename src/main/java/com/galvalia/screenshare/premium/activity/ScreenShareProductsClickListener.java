/*
 * Dialog button listener for the product prompt that ScreenShareProductsTask shows; the variant
 * chooses which page to open.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;

class ScreenShareProductsClickListener implements DialogInterface.OnClickListener {
  final ScreenShareProductsTask task;

  ScreenShareProductsClickListener(final ScreenShareProductsTask task, final int variant) {
    this.task = task;
    this.variant = variant;
  }

  private final int variant;

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    try {
      // Variant 0 opens the products page resource, and any other value opens the Facebook page
      // resource.
      final Uri uri = Uri.parse(task.activity.getString(variant == 0 ? R.string.PreferencesActivity_GalvaLiaProductsUrl : R.string.PreferencesActivity_FacebookUrl));
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // setClass makes the intent explicit, so the URL opens in this app's MainActivity rather
      // than in an external app.
      intent.setClass(task.activity, MainActivity.class);
      task.activity.startActivity(intent);
    }
    catch (final ActivityNotFoundException ex) {
      // The exception's own message is shown as the toast text.
      Toast.makeText(task.activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
}
