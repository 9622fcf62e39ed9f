/*
 * Handler that, on any message, dismisses the history fragment's progress dialog if there is one
 * and then refreshes the history list.
 */
package com.galvalia.screenshare.premium.activity;

import android.os.Handler;
import android.os.Message;

class DialogDismissHandler extends Handler
{
  final HistoryFragment owner;

  DialogDismissHandler(HistoryFragment owner)
  {
    this.owner = owner;
  }


  @Override
  public void handleMessage(final Message msg)
  {
    if (owner.progressDialog != null)
    {
      owner.progressDialog.dismiss();
    }
    owner.refreshList();
  }
}
