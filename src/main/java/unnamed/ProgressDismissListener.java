/*
 * On a button click, clears the activity's confirm-showing flag. ProgressCancelListener clears the
 * same flag on cancel, and ConnectProgressThread clears it after connecting.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ProgressDismissListener implements DialogInterface.OnClickListener {
    /** owning activity */
    final MainActivity activity;

    /**
     * constructor of click listener
     *
     * @param activity
     *            target activity reference
     */
    public ProgressDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.setConfirmShowing(activity, false);
    }
}
