/*
 * Android Handler that maps service event codes, delivered in Message.what, to calls on the shared
 * ScreenShareService.manager and the service connection. Connection results, remote disconnects,
 * network loss and recovery, a version mismatch and forget requests each lead to a disconnect with
 * a reason code, a forwarded service state, a toast or a restart of discovery. handleMessage is
 * synchronized on the handler, so a direct call from another thread cannot overlap one delivered
 * from the queue. Each branch catches and prints exceptions from its manager calls, so a failing
 * event does not propagate out of handleMessage.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

public class EventHandler extends Handler {

    private EventHandler() {
    }

    /**
     * The argument is ignored; this only delegates to the private no-argument constructor, which
     * binds the handler to the calling thread's Looper.
     */
    public EventHandler(EventHandler unused) {
        this();
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, what = "
                + ScreenShareService.getEventName(msg.what));
        switch (msg.what) {
            // Connection result: when the manager is on, the boolean failed in the data bundle
            // chooses between a failure toast and marking the remote address connected; when the
            // manager is off, the link is dropped with reason 8.
            case 1:
                try {
                    if (ScreenShareService.manager.isOn()) {
                        Bundle bundle = msg.getData();
                        boolean connectFailed = bundle.getBoolean("failed");
                        if (connectFailed) {
                            DeviceInfo deviceInfo = ScreenShareService.manager.getCurrentDeviceInfo();
                            if (deviceInfo != null) {
                                // The failure text is a format string that receives the device
                                // name; without a current device no toast is shown, and only the
                                // log line follows.
                                String failedText = String.format(ServiceResources.getFailed(), deviceInfo.name);
                                Toast.makeText(ServiceApplication.HelperInstance.toastContext, failedText, Toast.LENGTH_LONG).show();
                            }
                            AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, Connect failed, become waiting state and waiting for confirm");
                        } else {
                            String address = bundle.getString("remoteAddress");
                            AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, Connected to:" + address);
                            // The address is recorded first and the registration infos are
                            // refreshed afterwards.
                            ScreenShareService.manager.setDeviceConnected(address);
                            ScreenShareService.refreshRegisterInfos();
                        }
                    } else {
                        // Busy is set on the connection before the disconnect call, as in cases 4,
                        // 5 and 6.
                        ScreenShareService.getConnection().setBusy(true);
                        ScreenShareService.manager.disconnect(8, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            // Events 4, 5 and 6 differ only in the disconnect reason they pass: 9 for event 4 and
            // 3 for events 5 and 6.
            case 4:
                try {
                    ScreenShareService.getConnection().setBusy(true);
                    ScreenShareService.manager.disconnect(9, true);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            case 5:
            case 6:
                try {
                    ScreenShareService.getConnection().setBusy(true);
                    ScreenShareService.manager.disconnect(3, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Events 11, 13 and 14 clear busy and forward the current app status with arguments 1
            // and 5 and an empty message.
            case 11:
            case 13:
            case 14:
                ScreenShareService.getConnection().setBusy(false);
                if (ScreenShareService.manager != null) {
                    try {
                        ScreenShareService.manager.forwardServiceState(ScreenShareService.getAppStatus(), 1, 5, "");
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                break;
            // Event 12 sets busy instead and forwards the raw format string; only afterwards is
            // the string filled with the device name twice for the toast.
            case 12:
                ScreenShareService.getConnection().setBusy(true);
                if (ScreenShareService.manager != null) {
                    try {
                        String errorMsg = ServiceResources.getAlwaysConnected();
                        ScreenShareService.manager.forwardServiceState(ScreenShareService.getAppStatus(), 1, 5, errorMsg);
                        DeviceInfo di = ScreenShareService.manager.getCurrentDeviceInfo();
                        String name = di.name;
                        errorMsg = String.format(errorMsg, name, name);
                        Toast.makeText(ServiceApplication.HelperInstance.toastContext, errorMsg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                break;
            // Event 15 writes back the service name it just read and then forwards the app status
            // with arguments 2 and 0.
            case 15:
                try {
                    if (ScreenShareService.manager != null) {
                        AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, RMConnection handler connection need RM_REPAIRED :");
                        String serviceName = ScreenShareService.manager.getServiceName();
                        ScreenShareService.manager.setServiceName(serviceName);
                    }
                    if (ScreenShareService.manager != null) {
                        ScreenShareService.manager.forwardServiceState(ScreenShareService.getAppStatus(), 2, 0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            // Network lost: the connection is dropped for network loss and then discovery is reset
            // with both flags true.
            case 10:
                AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, wirless not found wifi or bt disable");
                ScreenShareService.getConnection().setBusy(true);
                if (ScreenShareService.manager != null) {
                    try {
                        ScreenShareService.manager.disconnectForNetworkLoss();
                        ScreenShareService.manager.resetDiscoverEnv(true, true);
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                break;
            // Network available: discovery is reset and a new search starts; 16 is the code
            // NetworkReceiver and HotspotCheckTask pass to sendResultMessage when a network comes
            // up, and 10 the one for a loss.
            case 16:
                AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, format RM_NETWORK_ENABLE ");
                if (ScreenShareService.manager != null) {
                    AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, format networkEnable turnon");
                    try {
                        ScreenShareService.manager.resetDiscoverEnv(true, true);
                        ScreenShareService.manager.startSearch(true);
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                break;
            // Version mismatch: the toast shows first, then the waiting-confirm state is cleared
            // for the current device's label and the selected device is forgotten; the remote
            // disconnect dialog appears only when msg.obj is the Integer 2.
            case 17:
                Toast.makeText(ServiceApplication.HelperInstance.toastContext, ServiceResources.getVersionNotMatch(), Toast.LENGTH_LONG).show();
                try {
                    DeviceInfo deviceInfo = ScreenShareService.getCurrentDevice();
                    if (deviceInfo != null) {
                        String label = deviceInfo.getLabel(ScreenShareService.manager.getNetworkType());
                        ScreenShareService.manager.setWaitingConfirm(false, label);
                    }
                    ScreenShareService.manager.forgetSelectedDevice();
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        int from = (Integer) msg.obj;
                        if (2 == from) {
                            ScreenShareService.showRemoteDisconnectDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            // Disconnect sent by the remote side uses reason 21 and is the only call here that
            // passes false as the second argument.
            case 18:
                AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, ReceivingThread received package: ID_DISCONNECT:");
                try {
                    ScreenShareService.manager.disconnect(21, false);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            // Forget request: the device is read before busy is set, then forgotten by address and
            // its waiting-confirm state cleared; with no current device, only a log line is
            // written.
            case 19:
                try {
                    DeviceInfo lastDevice = ScreenShareService.manager.getCurrentDeviceInfo();
                    ScreenShareService.getConnection().setBusy(true);
                    AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, forget request from remote device");
                    if (lastDevice != null) {
                        ScreenShareService.manager.forgetDevice(lastDevice.address, true);
                        String label = lastDevice.getLabel(ScreenShareService.manager.getNetworkType());
                        ScreenShareService.manager.setWaitingConfirm(false, label);
                    } else {
                        AppLog.info(ScreenShareService.class.getSimpleName(), "EventHandler.handleMessage, forget request from remote device, mConnectedPairedInfo is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            // Events 20 and 21 map to disconnect reasons 18 and 19.
            case 20:
                try {
                    ScreenShareService.manager.disconnect(18, true);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                break;
            // There is no break after this case, but control only falls into default, which breaks
            // at once, so nothing more runs.
            case 21:
                try {
                    ScreenShareService.manager.disconnect(19, true);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            default:
                break;
        }
    }
}
