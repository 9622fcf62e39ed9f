/*
 * Runs off the UI thread to reset auto-reconnect and start a screen-share search, posting a
 * ToastRunnable to the activity if the search fails to start.
 */
package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ActivityLaunchThread extends java.lang.Thread
{

   public ActivityLaunchThread( MainActivity mainactivity )
   {
       super();
        activity = mainactivity;
    }

    @Override
    public void run()
    {
        DeviceManager.getInstance().resetAllowAutoReconnect();
        // The failure report goes through runOnUiThread because this worker thread must not touch
        // the activity's UI directly.
        if(!ScreenShareManager.getInstance().startSearch(true))
            activity.runOnUiThread(new ToastRunnable(this));
    }

    final MainActivity activity;
}
