/*
 * On the button click, turns the setting off through the core manager and resets the activity's
 * dialog-showing flag and its not-connected dialog. ServiceCancelListener does the same three
 * steps on cancel.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

public class ServiceOkListener implements DialogInterface.OnClickListener {
    /** owning activity */
    final MainActivity activity;

    /**
     * constructor of OkListener
     *
     * @param activity
     *            target activity reference
     */
    public ServiceOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceApplication.instance.coreManager.setSettingOn(false);
        MainActivity.setDialogShowing(activity, false);
        MainActivity.setNotConnectedDialog(activity, null);
    }
}
