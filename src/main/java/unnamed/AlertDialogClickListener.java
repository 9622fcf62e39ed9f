package unnamed;

import android.content.DialogInterface;

class AlertDialogClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogRunnable runnable;

  AlertDialogClickListener(AlertDialogRunnable paramAlertDialogRunnable)
  {
    this.runnable = paramAlertDialogRunnable;
  }

  /**
   * Empty. Pressing OK only closes the alert.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
