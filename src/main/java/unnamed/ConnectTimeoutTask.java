/*
 * Timer task that DeviceConnectThread schedules once per run. When it fires it asks the connection
 * manager to cancel the connect, and sends result 11 only if that cancel returns false.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
  final DeviceConnectThread connectThread;

  ConnectTimeoutTask(DeviceConnectThread connectThread)
  {
    this.connectThread = connectThread;
  }

  public void run()
  {
    AppLog.info("RMConnection", "ConnectThread, connect timeout, cancel it");
    if (!connectThread.connectManager.cancelConnect())
    {
      ScreenShareService.sendResultMessage(11, null);
      AppLog.info("RMConnection", "closeConnectSocket, sendAuth failed");
    }
  }
}
