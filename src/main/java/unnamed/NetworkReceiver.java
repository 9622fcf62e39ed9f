/*
 * Broadcast receiver that turns system Wi-Fi and Bluetooth state changes, plus three custom
 * actions, into result messages for the service. Wi-Fi and Bluetooth on/off broadcasts are
 * compared with the core manager's stored flags, so only real transitions count. Each transition
 * updates the flag and sends 16 (enabled) or 10 (lost), but only when the manager's current
 * network type matches the radio that changed. Bluetooth bond changes to none or bonded restart
 * the search, and "forget_current", "select_new" and "disconnect" send 8, 7 and 9. Any exception
 * in handling is printed and swallowed.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

public class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    /**
     * Blocks the thread running onReceive for the given time; any exception from the sleep is
     * printed and ignored.
     */
    private void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, action = " + action);
        // A null or empty action does nothing at all.
        if (!TextUtils.isEmpty(action)) {
            try {
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    Bundle data = intent.getExtras();
                    if (data != null) {
                        // getInt gives 0 when the extra is missing, and 0 is WIFI_STATE_DISABLING,
                        // which falls to the default branch and is ignored.
                        int wifiStatus = data.getInt(WifiManager.EXTRA_WIFI_STATE);
                        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, Wifi state changed = " + wifiStatus);
                        switch (wifiStatus) {
                            case WifiManager.WIFI_STATE_ENABLED:
                                AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, Wifi enabled, stored state = " + ServiceApplication.HelperInstance.coreManager.isWifiEnable());
                                // Only an off-to-on change of the stored flag counts; a repeated
                                // ENABLED broadcast finds the flag already true and sends nothing.
                                if (!ServiceApplication.HelperInstance.coreManager.isWifiEnable()) {
                                    // The two-second pause comes before the flag is stored and
                                    // code 16 is sent.
                                    sleepQuietly(2000);
                                    ServiceApplication.HelperInstance.coreManager.setWifiEnable(true);
                                    // network type 0 is Wi-Fi
                                    if (ScreenShareManager.getInstance().getNetworkType() == 0) {
                                        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, WIFI Enabled");
                                        ScreenShareService.sendResultMessage(16,
                                                null);
                                    }
                                }
                                break;

                            case WifiManager.WIFI_STATE_DISABLED:
                                AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, Wifi disabled, stored state = " + ServiceApplication.HelperInstance.coreManager.isWifiEnable());
                                // Turning off has no pause here: the flag is cleared and code 10
                                // is sent at once, which is the reverse of the Bluetooth path
                                // below.
                                if (ServiceApplication.HelperInstance.coreManager.isWifiEnable()) {
                                    ServiceApplication.HelperInstance.coreManager.setWifiEnable(false);
                                    if (ScreenShareManager.getInstance().getNetworkType() == 0) {
                                        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, WIFI networkBroken");
                                        ScreenShareService.sendResultMessage(10,
                                                null);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    Bundle data = intent.getExtras();
                    if (null != data) {
                        // A missing extra reads as 0, which matches neither BOND_NONE (10) nor
                        // BOND_BONDED (12), so it is ignored, as is BOND_BONDING (11).
                        int boundStatus = data
                                .getInt(BluetoothDevice.EXTRA_BOND_STATE);
                        if (boundStatus == BluetoothDevice.BOND_NONE
                                || boundStatus == BluetoothDevice.BOND_BONDED) {
                            AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, bt bond state changed = " + boundStatus);
                            if (ScreenShareService.manager != null) {
                                ScreenShareService.manager.startSearch(true);
                            }
                        }
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Bundle data = intent.getExtras();
                    if (null != data) {
                        // A missing extra reads as 0, which is no STATE_ constant, so the default
                        // branch ignores it, along with the turning-on and turning-off states.
                        int state = data.getInt(BluetoothAdapter.EXTRA_STATE);
                        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, bt state changed = " + state);

                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, bt enabled, stored state = " + ServiceApplication.HelperInstance.coreManager.btEnable);
                                // btEnable is read and written directly as a field, and as with
                                // Wi-Fi a repeated STATE_ON finds it already true and sends
                                // nothing.
                                if (!ServiceApplication.HelperInstance.coreManager.btEnable) {
                                    ServiceApplication.HelperInstance.coreManager.btEnable = true;
                                    // network type 1 is Bluetooth
                                    if (ScreenShareManager.getInstance().getNetworkType() == 1) {
                                        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, BT Enabled");
                                        ScreenShareService.sendResultMessage(16,
                                                null);
                                    }
                                }
                                break;

                            case BluetoothAdapter.STATE_OFF:
                                AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, BT disabled, stored state = " + ServiceApplication.HelperInstance.coreManager.btEnable);
                                if (ServiceApplication.HelperInstance.coreManager.btEnable) {
                                    ServiceApplication.HelperInstance.coreManager.btEnable = false;
                                    // Here the pause comes after the flag is cleared and before
                                    // code 10 is sent.
                                    sleepQuietly(2000);

                                    if (ScreenShareManager.getInstance().getNetworkType() == 1) {
                                        AppLog.info(ScreenShareService.class.getSimpleName(), "NetworkBroadcastReceiver, BT networkBroken");
                                        ScreenShareService.sendResultMessage(10, null);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else if (action.equals("android.intent.action.AIRPLANE_MODE")) {
                    // airplane mode changes are ignored
                } else if (action.equals("forget_current")) {
                    // The custom actions send their codes without looking at network state or
                    // stored flags.
                    ScreenShareService.sendResultMessage(8, null);
                } else if (action.equals("select_new")) {
                    ScreenShareService.sendResultMessage(7, null);
                } else if (action.equals("disconnect")) {
                    ScreenShareService.sendResultMessage(9, null);
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }
}
