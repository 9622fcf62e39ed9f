/*
 * Listener passed as the positive button of the dialog that AlertDialogRunnable builds; it keeps a
 * reference back to that runnable.
 */
package unnamed;

import android.content.DialogInterface;

class AlertDialogClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogRunnable runnable;

  AlertDialogClickListener(AlertDialogRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
