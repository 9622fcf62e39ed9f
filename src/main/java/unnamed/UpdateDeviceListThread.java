/*
 * Background thread that fetches the device list and hands it to MainActivity. It then sends -100
 * to the UI handler and -1 to the message handler, and clears the activity's loader thread while
 * holding the activity's thread lock.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.List;

public class UpdateDeviceListThread extends Thread {
  final MainActivity activity;

  public UpdateDeviceListThread(MainActivity activity) {
    this.activity = activity;
  }

  public void run() {
    List devices = ScreenShareManager.getInstance().getDeviceList();
    AppLog.info("MainActivity", "UpdateDeviceListThread, tmp.size() = " + devices.size());
    MainActivity.updateDeviceList(this.activity, devices);
    MainActivity.getUiHandler(this.activity).sendEmptyMessage(-100);
    this.activity.messageHandler.sendEmptyMessage(-1);
    synchronized (MainActivity.getThreadLock(this.activity)) {
      MainActivity.setLoaderThread(this.activity, null);
    }
  }
}
