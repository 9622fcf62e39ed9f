/*
 * Timer task that dismisses the activity's confirmation dialog when one exists and then resets the
 * related state: it starts the update thread with false, marks the core manager not busy and
 * clears the activity's dialog-showing flag. The activity's timer reference is cleared on every
 * run, whether or not there was a dialog.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.TimerTask;

public class DismissDialogTask extends TimerTask {
    final MainActivity activity;
    
    public DismissDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.info(MainActivity.class.getSimpleName(), "inTimer; to disappear dialog");
        if (MainActivity.getConfirmDialog(activity) != null) {
            // A failed dismiss is only printed, so the state resets below still take place.
            try {
                MainActivity.getConfirmDialog(activity).dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScreenShareService.startUpdateThread(false);
            ServiceApplication.HelperInstance.coreManager.setBusy(false);
            MainActivity.setDialogShowing(activity, false);
        }
        MainActivity.setDialogTimer(activity, null);
    }
}
