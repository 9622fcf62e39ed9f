/*
 * Timer task for MainActivity that restarts device search. It does so only when no search is
 * running, the connection is not ready and the service state is 1; in that case it first resets
 * the auto-reconnect allowance.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.TimerTask;

public class RetrySearchTask extends TimerTask {
  final MainActivity activity;

  public RetrySearchTask(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    if ((!ScreenShareManager.getInstance().isSearching()) && (!ScreenShareService.isConnectionReady()) && (ScreenShareManager.getInstance().getServiceState() == 1)) {
      AppLog.info("MainActivity", "resetAllowAutoReconnectFlag and startSearch");
      DeviceManager.getInstance().resetAllowAutoReconnect();
      ScreenShareManager.getInstance().startSearch(true);
    }
    // Cleared whether or not a search started, so the activity can set a new timer.
    MainActivity.setTimer(this.activity, null);
  }
}
