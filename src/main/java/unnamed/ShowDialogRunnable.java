/*
 * UI-thread task that shows a MyAlertDialog with the given title and message unless the activity
 * already holds one; the cancelable flag is passed as the dialog's show-checkbox argument.
 */
package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ShowDialogRunnable implements Runnable {
    final MainActivity activity;
    private final String title;
    private final String message;
    private final boolean cancelable;

    public ShowDialogRunnable(MainActivity activity, String title, String message, boolean cancelable) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    public void run() {
        // The check and the set happen under the activity's state lock, so two runs cannot both
        // create a dialog.
        synchronized(MainActivity.getStateLock(this.activity)) {
            if(MainActivity.getAlertDialog(this.activity) == null) {
                MainActivity.setAlertDialog(this.activity, new MyAlertDialog(this.activity, this.activity, this.title, this.message, this.cancelable));
                MainActivity.getAlertDialog(this.activity).show();
            }

        }
    }
 }
