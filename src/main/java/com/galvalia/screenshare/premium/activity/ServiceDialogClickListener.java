/*
 * Any button of this dialog calls launchServiceDialog, so the service dialog is shown again.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

/**
 * Any button reopens the service dialog.
 */
class ServiceDialogClickListener implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ServiceDialogClickListener(final MainActivity activity)
  {
    this.activity = activity;
  }


  @Override
  public void onClick(final DialogInterface dialog, final int which)
  {
    activity.launchServiceDialog();
  }
}
