package unnamed;

import android.content.DialogInterface;

class MessageDialogClickListener implements DialogInterface.OnClickListener
{
  final MessageDialogRunnable runnable;

  MessageDialogClickListener(MessageDialogRunnable paramMessageDialogRunnable)
  {
    this.runnable = paramMessageDialogRunnable;
  }

  /**
   * Does nothing. The alert closes itself when the button is pressed.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
