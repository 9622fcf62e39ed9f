package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask
{
  final DeviceConnectThread connectThread;

  ConnectTimeoutTask(DeviceConnectThread paramConnectThread)
  {
    this.connectThread = paramConnectThread;
  }

  /**
   * Fires once, timeoutMs after run starts. If cancelConnect returns false, result 11 is sent from
   * here.
   */
  public void run()
  {
    AppLog.info("RMConnection", "ConnectThread, connect timeout, cancel it");
    boolean bool = connectThread.connectManager.cancelConnect();
    if (!bool)
    {
      ScreenShareService.sendResultMessage(11, null);
      AppLog.info("RMConnection", "closeConnectSocket, sendAuth failed");
    }
  }
}
