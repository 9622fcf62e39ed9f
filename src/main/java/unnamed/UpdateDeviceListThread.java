package unnamed;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.List;

public class UpdateDeviceListThread extends Thread {
  final MainActivity activity;

  private UpdateDeviceListThread(MainActivity paramMainActivity) {
    this.activity = paramMainActivity;
  }

  public UpdateDeviceListThread(MainActivity paramMainActivity, UpdateDeviceListThread unused) {
    this(paramMainActivity);
  }

  public void run() {
    List localList = ScreenShareManager.getInstance().getDeviceList();
    // getDeviceList must not return null, because size() is called on it.
    AppLog.info("MainActivity", "UpdateDeviceListThread, tmp.size() = " + localList.size());
    MainActivity.updateDeviceList(this.activity, localList);
    MainActivity.getUiHandler(this.activity).sendEmptyMessage(-100);
    this.activity.messageHandler.sendEmptyMessage(-1);
    // The loader field is cleared under the activity's thread lock, so code checking it under that
    // lock sees when a new loader may start.
    synchronized (MainActivity.getThreadLock(this.activity)) {
      MainActivity.setLoaderThread(this.activity, null);
    }
  }
}
