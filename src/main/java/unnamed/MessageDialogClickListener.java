/*
 * Listener passed as the positive button of the dialog that MessageDialogRunnable builds; it holds
 * a reference back to that runnable.
 */
package unnamed;

import android.content.DialogInterface;

class MessageDialogClickListener implements DialogInterface.OnClickListener
{
  final MessageDialogRunnable runnable;

  MessageDialogClickListener(MessageDialogRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
