/*
 * Singleton that tracks the screen-share connection state, the user's on/off switch, the
 * registered ServiceCallback handlers, per-package active flags and a pending pairing
 * confirmation, while DeviceManager does the device search, selection and connection work. Every
 * state change goes through changeServiceState, which records the old and new state, informs
 * DeviceManager, refreshes the ongoing notification, tells every handler and, after a drop from
 * connected, starts a SearchRestartThread. start wires DeviceManager back to this object and
 * launches the service, the reconnect thread, the status timer and the package receiver; turnOn
 * and turnOff then toggle the service under switchLock. Handlers are looked up or copied under
 * handlersLock and called outside it; the "ScreenShare" handler gets the direct requests, and the
 * other handlers alone get the device-list, update and reset broadcasts.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;
import com.galvalia.screenshare.service.activity.MainActivity;
import com.galvalia.screenshare.service.receiver.PackageReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShareManager {
    private static ScreenShareManager instance = null;
    private static final String TAG = "ScreenShareSettings";
    /**
     * Starts true, but start overwrites it with the persisted value, and turnOn and turnOff change
     * and persist it. While it is false, state changes no longer post the notification and
     * startSearchInternal refuses searches.
     */
    private boolean serviceOn = true;
    private Object switchLock = new Object();
    /**
     * JSON text with "address" and "waiting" keys. setWaitingConfirm writes it, and
     * isWaitingConfirm and turnOff parse it. It stays null until the first call with a non-empty
     * address.
     */
    String waitingConfirmJson = null;
    /**
     * Connection state as the log messages name it: 1 not connected, 2 connecting, 3 connected.
     * Only changeServiceState changes it, and previousState keeps the value from before the last
     * change.
     */
    int serviceState = 1;
    private int previousState = 1;
    /**
     * Holds the reason after changeReason, so environment-dependent reasons are stored as 0 and
     * formatReason rebuilds them when the value is read.
     */
    private int stateReason = 0;
    Context context = null;
    private String stateDetail = null;
    /**
     * Replaced on each setWaitingConfirm call under waitingConfirmLock. It fires PairingTimerTask
     * if the wait is not ended in time.
     */
    Timer waitingConfirmTimer = null;
    Object waitingConfirmLock = new Object();
    private Thread autoReconnectThread = null;
    /**
     * Monitor shared with the reconnect thread: startAutoReconnect calls notifyAll on it, and
     * disconnect holds it while resetting the auto-reconnect permission.
     */
    Object reconnectLock = new Object();
    boolean reconnectPending = false;
    private Timer watchdogTimer = null;
    private Object networkTypeLock = new Object();
    /**
     * True only while setNetworkType is switching, which can take about twenty seconds.
     * isNetworkTypeChanging reads it without a lock.
     */
    private boolean networkTypeChanging = false;
    private int previousNetworkType = 1;
    private boolean userOff = false;
    /**
     * Maps a package key to ConnectionOptions and is guarded by its own monitor. This class only
     * adds entries and never removes them; after insertion only the active flag changes.
     */
    private HashMap connectionOptions = new HashMap();
    /**
     * Maps a handler name to a ServiceCallback and is guarded by handlersLock. The "ScreenShare"
     * entry gets the status, connect and toggle calls. Every other name gets the device-list,
     * update and reset broadcasts, and every entry gets state changes.
     */
    private HashMap handlers = new HashMap();
    private String serviceName;
    /**
     * Last host name shown while connected. notifyDeviceList compares the selected name against it
     * before redrawing the notification.
     */
    private String lastHostName;
    private PackageReceiver packageReceiver = null;
    private Object handlersLock = new Object();
    /**
     * start creates this timer only in Wi-Fi mode.
     */
    private Timer maintenanceTimer = null;

    private ScreenShareManager()
    {
    }

    /**
     * Returns true only when a Bluetooth adapter exists and reports at least one bonded device. A
     * missing adapter, or a null or empty set, gives false. startSearchInternal and
     * getNotConnectedReason use this to gate network type 1.
     */
    private boolean hasBondedDevices()
    {
        boolean hasBonded = false;
        BluetoothAdapter bluetoothAdapter = ServiceApplication.instance.getBluetoothAdapter();
        if(bluetoothAdapter != null)
        {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if(bondedDevices != null && bondedDevices.size() > 0)
                hasBonded = true;
        }
        return hasBonded;
    }

    /**
     * Picks the icon and ticker text from serviceState. State 1 always has text, but states 2 and
     * 3 get text only when a host name is selected; for example, state 3 with host "TV" gives the
     * connect text followed by " TV". Any other state, or 2 or 3 with no name, leaves tickerText
     * null, so nothing is posted and any earlier notification stays as it was. Because
     * cancelNotification uses the same fixed id, each new post replaces the previous one.
     */
    private void showNotification()
    {
        String tickerText = null;
        String hostName = DeviceManager.getInstance().getSelectedDeviceName();
        int iconId;
        switch(serviceState) {
            default:
                iconId = 0;
                break;
                
            case 1:
                iconId = ServiceResources.getDisconnectedIconId();
                tickerText = ServiceResources.getNotifyNoConnect();
                break;
                
            case 2:
                iconId = ServiceResources.getTitlebarConnectingIconId();
                if(!TextUtils.isEmpty(hostName))
                    tickerText = (new StringBuilder(String.valueOf(ServiceResources.getNotifyConnecting()))).append(" ").append(hostName).toString();
                break;
                
            case 3:
                iconId = ServiceResources.getConnectedYesIconId();
                if(!TextUtils.isEmpty(hostName))
                    tickerText = (new StringBuilder(String.valueOf(ServiceResources.getNotifyConnect()))).append(" ").append(hostName).toString();
                break;
        }
        if(TextUtils.isEmpty(tickerText))
        {
            AppLog.info(TAG, "showNotification tickerText is empty, return");
        } else
        {
            AppLog.info(TAG, "showNotification new Notification");
            long when = System.currentTimeMillis();
            Notification notification = new Notification(iconId, tickerText, when);
            // The user cannot clear the notification.
            notification.flags = Notification.FLAG_NO_CLEAR;
            Intent intent = new Intent(context, MainActivity.class);
            // The new-task flag is required when starting an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The existing PendingIntent is reused with the new intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            // The title is the application version string, and tapping the notification opens
            // MainActivity through the pending intent.
            notification.setLatestEventInfo(context, ServiceApplication.instance.getAppVersionString(), tickerText, pendingIntent);
            ((NotificationManager)context.getSystemService("notification")).notify(0xf4241, notification);
        }
    }

    /**
     * Removes the notification posted by showNotification, matched through the shared id. turnOff
     * calls it.
     */
    private void cancelNotification()
    {
        ((NotificationManager)context.getSystemService("notification")).cancel(0xf4241);
    }

    /**
     * Lazily creates the single instance and binds it to the application context held by
     * ServiceApplication, so ServiceApplication.instance must exist before the first call.
     */
    public static ScreenShareManager getInstance()
    {
        if(instance == null)
        {
            instance = new ScreenShareManager();
            instance.context = ServiceApplication.instance.app;
        }
        return instance;
    }

    /**
     * Returns false when the service is off, a scan is already running, the network is inactive,
     * the state is not 1, or network type 1 has no bonded device. Otherwise it returns
     * DeviceManager's result. The three flags pass through unchanged: setServiceName asks for
     * (false, true, true), while searchAndConnect asks for (true, inBackground, autoConnect).
     */
    private boolean startSearchInternal(boolean discoverAll, boolean inBackground, boolean autoConnect)
    {
        boolean started;
        if(!isOn())
        {
            AppLog.info(TAG, "startSearchInternal, Service is off now, stop this request");
            started = false;
        } else
        if(isSearching())
        {
            AppLog.info(TAG, "startSearchInternal, Service is searching now, stop this request");
            started = false;
        } else
        {
            boolean networkActive = DeviceUtils.isNetworkActive(context);
            AppLog.info(TAG, (new StringBuilder("startSearchInternal, isOn = ")).append(isOn()).append(", networkActive = ").append(networkActive).toString());
            if(!networkActive || serviceState != 1)
            {
                started = false;
            } else
            {
                // Bluetooth search needs at least one bonded device
                if(getNetworkType() == 1 && !hasBondedDevices())
                    return false;
                started = DeviceManager.getInstance().startSearch(discoverAll, inBackground, autoConnect);
            }
        }
        return started;
    }

    // Adjusts a reason to the current service, flight mode and network state.
    private int formatReason(int newReason)
    {
        // Leaves the reason unchanged only when the environment gives no stronger cause. With the
        // service on, flight mode off and the network enabled and joined, the input is kept; if
        // enabled but not joined, anything but 17 becomes 16. With the network disabled, 10 is
        // kept if joined or becomes 16 if not, and everything else becomes 11. In flight mode, 15
        // becomes 11, 16 or stays 15 depending on the network, and everything else becomes 14.
        // With the service off, 7 becomes 14, 11, 16 or stays 7 by the same checks, and everything
        // else becomes 8.
        AppLog.error(TAG, (new StringBuilder("formatReason newReason = ")).append(newReason).append(", ").append(ReasonNames.reasonName(context, newReason)).toString());
        if(serviceOn)
        {
            if(!ServiceApplication.instance.coreManager.airplaneModeOn)
            {
                AppLog.info(TAG, (new StringBuilder("ScreenShareApp.instance.isNetWorkEnable() = ")).append(ServiceApplication.instance.coreManager.isNetworkEnable()).toString());
                if(ServiceApplication.instance.coreManager.isNetworkEnable())
                {
                    AppLog.info(TAG, (new StringBuilder("ScreenShareApp.instance.isNetWorkJoin() = ")).append(ServiceApplication.instance.coreManager.isNetworkJoined()).toString());
                    if(!ServiceApplication.instance.coreManager.isNetworkJoined())
                        if(newReason == 17)
                        {
                            AppLog.warn(TAG, "--->Network Joined");
                        } else
                        {
                            AppLog.warn(TAG, "not join");
                            newReason = 16;
                        }
                } else
                if(newReason == 10)
                {
                    AppLog.warn(TAG, "---->Network turn on");
                    if(!ServiceApplication.instance.coreManager.isNetworkJoined())
                        newReason = 16;
                } else
                {
                    newReason = 11;
                }
            } else
            if(newReason == 15)
            {
                AppLog.warn(TAG, "--->Filgth mode off");
                if(!ServiceApplication.instance.coreManager.isNetworkEnable())
                    newReason = 11;
                else
                if(!ServiceApplication.instance.coreManager.isNetworkJoined())
                    newReason = 16;
            } else
            {
                newReason = 14;
            }
        } else
        if(newReason == 7)
        {
            AppLog.warn(TAG, "---->Service turnon");
            if(ServiceApplication.instance.coreManager.airplaneModeOn)
            {
                newReason = 14;
            } else
            if(!ServiceApplication.instance.coreManager.isNetworkEnable())
                newReason = 11;
            else
            if(!ServiceApplication.instance.coreManager.isNetworkJoined())
                newReason = 16;
        } else
        {
            newReason = 8;
        }
        return newReason;
    }

    // Reasons that depend on the environment are not stored; formatReason recomputes them.
    private int changeReason(int newReason)
    {
        // For example, changeServiceState(1, 11, detail) stores 0. A later getConnectionState
        // passes that 0 through formatReason, which gives 11 again while the network is disabled,
        // or another code once it is back. Reasons outside the listed cases, including 0 and 9,
        // are stored as given.
        switch(newReason) {
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                AppLog.info(TAG, (new StringBuilder("changeReason from ")).append(newReason).append(" to 0").toString());
                newReason = 0;
                break;
        }
        return newReason;
    }

    /**
     * Scans the handlers linearly, comparing each non-empty key with name. Map keys are unique, so
     * at most one matches, and an empty or unknown name gives null. This method takes no lock
     * itself; every caller in this class holds handlersLock around it.
     */
    private ServiceCallback findHandler(String name)
    {
        ServiceCallback callback = null;
        for (String key : (Set<String>) handlers.keySet()) {
            if(!TextUtils.isEmpty(key) && key.equals(name))
                callback = (ServiceCallback)handlers.get(key);
        }
        return callback;
    }

    /**
     * Forgets the selected device, passing false as the second argument. Unlike forgetDevice, it
     * does not start a new search afterwards.
     */
    public void forgetSelectedDevice()
    {
        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.forgetPairedDevice(deviceManager.getSelectedDeviceId(), false);
    }

    /**
     * The reason is re-derived through formatReason on every call, so it reflects the current
     * flight mode and network rather than the moment of the last change. The not-connected text is
     * also recomputed.
     */
    public ConnectionStatus getConnectionState()
    {
        return new ConnectionStatus(serviceState, formatReason(stateReason), previousState, stateDetail, getNotConnectedReason());
    }

    /**
     * Uses reason 11, the same code formatReason gives when the network is disabled, and resets
     * the auto-reconnect permission.
     */
    public void disconnectForNetworkLoss()
    {
        disconnect(11, true);
    }

    public boolean isUserOff()
    {
        return userOff;
    }

    public boolean isSearching()
    {
        return DeviceManager.getInstance().deviceSearch.isScanning();
    }

    public DeviceInfo getConnectInfo(int type, String address)
    {
        return DeviceManager.getInstance().findDeviceByAddress(address, type);
    }

    /**
     * changeServiceState calls this after storing the new state, passing a reason already run
     * through formatReason. The stored stateDetail goes to each handler along with it.
     */
    public void notifyStateChanged(int oldState, int newState, int reason)
    {
        // A drop from connected (3) to not connected (1) clears every active flag in
        // connectionOptions before handlers are told.
        if(newState == 1 && oldState == 3)
            clearActiveApps();
        // Callbacks are copied under handlersLock and called after the lock is released, so the
        // lock is not held while handler code runs. A handler registered during these calls is not
        // reached in this round. Every non-empty key is called, including "ScreenShare".
        ArrayList callbacks = new ArrayList();
        synchronized(handlersLock) {
            for (String key : (Set<String>) handlers.keySet()) {
                if(!TextUtils.isEmpty(key))
                {
                    ServiceCallback callback = (ServiceCallback)handlers.get(key);
                    if(callback != null)
                        callbacks.add(callback);
                }
            }
        }
        for (ServiceCallback callback : (ArrayList<ServiceCallback>) callbacks)
            callback.onConnectionParams(oldState, newState, reason, stateDetail);
    }

    /**
     * The oldState argument is not used; changeServiceState takes the old state from serviceState
     * itself.
     */
    public void forwardServiceState(int oldState, int newState, int reason, String detail)
    {
        changeServiceState(newState, reason, detail);
    }

    /**
     * Synchronized on this instance. A repeated state is ignored even when the reason or detail
     * differ, so handlers hear only real transitions.
     */
    public synchronized void changeServiceState(int newState, int newReason, String detail)
    {
        if(newState == serviceState)
        {
            AppLog.info(TAG, "changeServiceState, setServiceState error, state does not change");
        } else
        {
            AppLog.info(TAG, (new StringBuilder("changeServiceState, change service state newState : ")).append(StateNames.stateName(newState)).append(", newReason : ").append(ReasonNames.reasonName(context, newReason)).toString());
            // previousState must be saved before serviceState is overwritten, because
            // DeviceManager, the notification and the handlers all receive the pair.
            previousState = serviceState;
            serviceState = newState;
            stateReason = changeReason(newReason);
            stateDetail = detail;
            DeviceManager.getInstance().onServiceStateChanged(previousState, serviceState);
            if(serviceOn)
                showNotification();
            notifyStateChanged(previousState, serviceState, formatReason(stateReason));
            // After a drop from 3 to 1 outside Wi-Fi mode, a new SearchRestartThread is started,
            // so the search work does not run on the calling thread.
            if(previousState == 3 && serviceState == 1)
            {
                AppLog.info(TAG, "changeServiceState, Connected -> Not Connected or Service state is Connected, call startSearchInternal()");
                if(!ServiceConfig.isWifiMode())
                    (new SearchRestartThread(this)).start();
            }
        }
    }

    public void disconnect(int reason, boolean resetAutoReconnect)
    {
        // In state 1 nothing happens. Otherwise the selected device is disconnected with the given
        // reason. When resetAutoReconnect is true, DeviceManager's auto-reconnect permission is
        // then reset while reconnectLock is held.
        if(getServiceState() == 1)
        {
            AppLog.info(TAG, "disconnect, Service is already disconnected, do nothing");
        } else
        {
            DeviceManager deviceManager = DeviceManager.getInstance();
            deviceManager.disconnectRemoteDevice(deviceManager.getSelectedDeviceId(), reason, resetAutoReconnect);
            synchronized(reconnectLock) {
                if(resetAutoReconnect)
                    DeviceManager.getInstance().resetAllowAutoReconnect();
            }
        }
    }

    public void setServiceName(String name)
    {
        // The name is written only to DeviceManager; this object's own serviceName copy changes at
        // the next loadServiceName.
        DeviceManager.getInstance().serviceName = name;
        // The search starts only if startSearchInternal's conditions hold, and only over listed devices.
        startSearchInternal(false, true, true);
    }

    /**
     * Only the handler named "ScreenShare" is ever called, and any other name does nothing; a null
     * name throws from equals. An exception from the callback is printed and not passed on.
     * setNetworkType uses this with status 12 while waiting for a disconnect.
     */
    public void notifyHandler(String name, int status)
    {
        ServiceCallback callback = null;
        synchronized(handlersLock) {
            if(name.equals("ScreenShare"))
                callback = findHandler(name);
        }
        if(callback != null)
            try {
                callback.onStatusChanged(status);
            } catch(Exception exception) {
                exception.printStackTrace();
            }
    }

    public void addApp(String key, String label)
    {
        synchronized(connectionOptions) {
            // An existing key is left untouched, label included. New entries start with active
            // false.
            if(!connectionOptions.containsKey(key)) {
                ConnectionOptions options = new ConnectionOptions();
                options.packageName = key;
                options.remotePackageName = label;
                options.active = false;
                connectionOptions.put(key, options);
            }
        }
    }

    /**
     * Forgets the device, then tries a search over all devices with auto-connect, subject to
     * startSearchInternal's conditions.
     */
    public void forgetDevice(String deviceId, boolean keepConnect)
    {
        DeviceManager.getInstance().forgetPairedDevice(deviceId, keepConnect);
        startSearchInternal(true, true, true);
    }

    /**
     * An empty or null address makes this a no-op, leaving the JSON and any timer as they were.
     * Otherwise the JSON is replaced and any running timer is cancelled; when waiting is true, a
     * new timer runs PairingTimerTask with that address after 120000 ms. For example, calling
     * (true, "A") and then (false, "A") within that time cancels the task and leaves the JSON
     * saying waiting is false.
     */
    public void setWaitingConfirm(boolean waiting, String address)
    {
        AppLog.info(TAG, (new StringBuilder("setWaitingConfirm, address = ")).append(address).append(", waitingConfirm = ").append(waiting).toString());
        if(!TextUtils.isEmpty(address))
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("address", address);
                jsonObject.put("waiting", waiting);
            }
            catch(JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            // The JSON is written outside waitingConfirmLock; only the timer swap happens under
            // it.
            waitingConfirmJson = jsonObject.toString();
            synchronized(waitingConfirmLock) {
                if(waitingConfirmTimer != null)
                {
                    waitingConfirmTimer.cancel();
                    waitingConfirmTimer = null;
                }
                if(waiting)
                {
                    AppLog.info(TAG, "setWaitingConfirm, WaitingConfirmTimerTask start");
                    waitingConfirmTimer = new Timer("ScreenShareSettings-WaitingConfirmTimer");
                    waitingConfirmTimer.schedule(new PairingTimerTask(this, address), 120000L);
                }
            }
        }
    }

    /**
     * DeviceManager always receives true as its first argument here. clearDevices only decides
     * whether the device list is cleared afterwards, with false passed to clearDeviceInfoList.
     */
    public void resetDiscoverEnv(boolean clearDevices, boolean destroyService)
    {
        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.resetDiscoverEnv(true, destroyService);
        if(clearDevices)
            deviceManager.clearDeviceInfoList(false);
    }

    /**
     * Returns false without doing any work when DeviceManager already uses this type. Otherwise it
     * waits for a disconnect, saves the type, applies it to DeviceManager, clears the list and
     * returns true, even if a step threw. It runs under networkTypeLock, so two changes never
     * overlap.
     */
    public boolean setNetworkType(int networkType)
    {
        boolean changed = false;
        synchronized(networkTypeLock) {
            if(DeviceManager.getInstance().networkType == networkType)
            {
                AppLog.info(TAG, "setNetworkType, Network not changed, return");
            } else {
                networkTypeChanging = true;
                try {
                    // Only while connecting (2), the pending confirmation is cleared and the
                    // device is reconnected. The address used is the label for the old network
                    // type: btAddress for type 1, wifiAddress otherwise.
                    if(getServiceState() == 2)
                    {
                        AppLog.info(TAG, "setNetworkType, Service is Connecting, stop");
                        String deviceId = DeviceManager.getInstance().getSelectedDeviceId();
                        if(!TextUtils.isEmpty(deviceId))
                        {
                            DeviceInfo deviceInfo = DeviceManager.getInstance().fetchDeviceInfo(deviceId);
                            if(deviceInfo != null)
                            {
                                String address;
                                if(getNetworkType() == 1)
                                    address = deviceInfo.btAddress;
                                else
                                    address = deviceInfo.wifiAddress;
                                getInstance().setWaitingConfirm(false, address);
                                getInstance().disconnectDevice(deviceId);
                            }
                        }
                    }
                    AppLog.info(TAG, (new StringBuilder("setNetworkType, mServiceState = ")).append(StateNames.stateName(serviceState)).toString());
                    // Each round sends status 12 to the main handler and sleeps one second, until
                    // serviceState reaches 1 or the 21st notification breaks out, which takes
                    // about twenty seconds. The new type is saved and applied whether or not the
                    // disconnect finished. An interrupt only ends the current sleep early.
                    int count = 0;
                    while(serviceState != 1)
                    {
                        count++;
                        AppLog.info(TAG, (new StringBuilder("setNetworkType, informDisconnect, count = ")).append(count).toString());
                        notifyHandler("ScreenShare", 12);
                        if(count > 20)
                            break;
                        try {
                            Thread.sleep(1000L);
                        } catch(InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                    DeviceUtils.saveDeviceType(context, networkType);
                    DeviceManager.getInstance().networkType = networkType;
                    DeviceManager.getInstance().clearDeviceInfoList(true);
                } catch (Exception exception) {
                    exception.printStackTrace(System.err);
                }
                networkTypeChanging = false;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * A null callback gives false. An existing name is replaced by the new callback, so each name
     * holds at most one handler.
     */
    public boolean registerHandler(ServiceCallback callback, String name, String description)
    {
        boolean registered;
        if(callback != null)
        {
        	synchronized(handlersLock) {
                if(findHandler(name) != null)
                    handlers.remove(name);
                handlers.put(name, callback);
                registered = true;
        	}

        } else {
            registered = false;
        }
        return registered;
    }

    /**
     * Asks the "ScreenShare" handler to connect and returns its answer. Any other name, a missing
     * handler or an exception from the callback gives false. The callback runs after handlersLock
     * is released.
     */
    public boolean informConnect(String name, DeviceInfo deviceInfo, int type)
    {
        AppLog.info(TAG, "informConnect, before");
        ServiceCallback callback = null;
        synchronized(handlersLock) {
            AppLog.info(TAG, "informConnect, in");
            if(name.equals("ScreenShare"))
                callback = findHandler(name);
        }
        if(callback != null) {
            try {
                AppLog.info(TAG, "informConnect, start");
                boolean connecting = callback.onResult(deviceInfo, type);
                AppLog.info(TAG, (new StringBuilder("informConnect, end, connecting = ")).append(connecting).toString());
                return connecting;
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        AppLog.info(TAG, "informConnect, failed");
        return false;
    }

    /**
     * Equivalent to searchAndConnect(inBackground, true).
     */
    public boolean startSearch(boolean inBackground)
    {
        return startSearchInternal(true, inBackground, true);
    }

    public Context getContext()
    {
        return context;
    }

    public void requestConnect(String deviceId)
    {
        DeviceManager.getInstance().selectRemoteDevice(deviceId, 3);
    }

    public void setUserOff(boolean userOff)
    {
        this.userOff = userOff;
    }

    /**
     * discoverAll is always true here; only autoConnect can differ from startSearch.
     */
    public boolean searchAndConnect(boolean inBackground, boolean autoConnect)
    {
        return startSearchInternal(true, inBackground, autoConnect);
    }

    public void setDeviceConnected(String deviceId)
    {
        DeviceManager.getInstance().setDeviceConnected(deviceId);
    }

    public void setDiscoverEnvReset(boolean reset)
    {
        DeviceManager.getInstance().setDiscoverEnvReset(reset);
    }

    public boolean isNetworkTypeChanging()
    {
        return networkTypeChanging;
    }

    // The request dialog keeps the core manager busy while it shows.
    public boolean isConfirmDialogShowing()
    {
        return ServiceApplication.instance.coreManager.isBusy();
    }

    public void start()
    {
        // serviceController is set first, so DeviceManager can reach this object during the rest
        // of start. If no service name is loaded even after loadPairedDevices, MainActivity opens
        // in a new task, as a non-Activity context requires. The reconnect thread and both timers
        // are created only while null, so a second call does not duplicate them. The service start
        // and the discover reset, however, run on every call.
        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.serviceController = this;
        if(TextUtils.isEmpty(deviceManager.serviceName))
            deviceManager.loadPairedDevices(context);
        if(TextUtils.isEmpty(deviceManager.serviceName))
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        context.startService(new Intent(context, ScreenShareService.class));
        DeviceManager.getInstance().resetDiscoverEnv(true, false);
        if(autoReconnectThread == null)
        {
            autoReconnectThread = new AutoReconnectTask(this);
            autoReconnectThread.start();
        }
        if(watchdogTimer == null)
        {
            // Daemon timer: StatusCheckTask runs first after 5000 ms and then every 2000 ms.
            watchdogTimer = new Timer("ScreenShareSettings-WirelessNetWorkWatchdogTimer", true);
            watchdogTimer.schedule(new StatusCheckTask(this), 5000L, 2000L);
        }
        // The persisted switch is read after the thread and timer are started, and the
        // notification below follows it. loadServiceName copies the name DeviceManager now holds.
        serviceOn = DeviceUtils.getServiceStatus(context);
        loadServiceName();
        if(serviceOn)
            showNotification();
        if(ServiceConfig.isWifiMode() && maintenanceTimer == null)
        {
            maintenanceTimer = new Timer();
            // DailyMaintenanceTask first runs after 0x36ee80 ms, which is one hour, and repeats at
            // that same interval.
            maintenanceTimer.schedule(new DailyMaintenanceTask(this), 0x36ee80L, 0x36ee80L);
        }
        registerPackageReceiver();
    }

    // The package watcher is registered when the manager starts or is turned on, and unregistered
    // when it is turned off; it is created only while null, like the timers of start.
    private void registerPackageReceiver()
    {
        if(packageReceiver == null)
        {
            packageReceiver = new PackageReceiver(new AppPackageListener());
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // The data scheme is required because package broadcasts carry a package: URI, and a
            // filter without a scheme would not match them.
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
        }
    }

    /**
     * Only entries created by addApp can be activated. deactivateApp, and clearActiveApps after a
     * drop from connected, turn the flag off again.
     */
    public boolean activateApp(String key)
    {
        boolean found;
        synchronized(connectionOptions) {
            // Sets the entry's active flag. Returns false for an unknown key.
            if(connectionOptions.containsKey(key)) {
                ConnectionOptions options = (ConnectionOptions)connectionOptions.get(key);
                options.active = true;
                found = true;   
            } else {
                found = false;
            }
        }
        return found;
    }

    public String getNotConnectedReason()
    {
    	String reason;
        // Checks run in order. Service off gives getServiceOffReason and network disabled gives
        // getNetworkOffReason. Type 1 without bonded devices gives getNoPairedDeviceReason. Type 0
        // with Wi-Fi active but not connected gives getWifiNotConnectedReason. No discovered
        // devices gives getNoDeviceReason. Anything else, including other types, keeps
        // getNotConnectedReason.
        reason = ConfigAccessors.getNotConnectedReason();
        if(isOn())
        {
            if(!ServiceApplication.instance.coreManager.isNetworkEnable())
            {
                reason = ConfigAccessors.getNetworkOffReason();
            } else
            {
                int networkType = getNetworkType();
                if(networkType == 1)
                {
                    if(hasBondedDevices())
                    {
                        // For example, Bluetooth with two bonded devices but an empty discovered
                        // list gives getNoDeviceReason. Once devices are found, the default text
                        // stays.
                        if(DeviceManager.getInstance().getDeviceInfoCount() == 0)
                            reason = ConfigAccessors.getNoDeviceReason();
                    } else
                    {
                        reason = ConfigAccessors.getNoPairedDeviceReason();
                    }
                } else
                if(networkType == 0)
                    if(DeviceUtils.isWifiActive(ServiceApplication.instance.app))
                    {
                        if(!DeviceUtils.isWifiConnected(ServiceApplication.instance.app))
                            reason = ConfigAccessors.getWifiNotConnectedReason();
                        else
                        if(DeviceManager.getInstance().getDeviceInfoCount() == 0)
                            reason = ConfigAccessors.getNoDeviceReason();
                    } else
                    if(DeviceManager.getInstance().getDeviceInfoCount() == 0)
                        reason = ConfigAccessors.getNoDeviceReason();
            }
        } else
        {
            reason = ConfigAccessors.getServiceOffReason();
        }
        AppLog.info(TAG, (new StringBuilder("getNotConnectedReason, reason = ")).append(reason).toString());
        return reason;
    }

    /**
     * Mirrors activateApp: clears the flag and returns false for an unknown key.
     */
    public boolean deactivateApp(String key)
    {
    	boolean found = false;
        synchronized(connectionOptions) {
            if(connectionOptions.containsKey(key)) {
                ConnectionOptions options = (ConnectionOptions)connectionOptions.get(key);
                options.active = false;
                found = true;
            }
        }
        return found;
    }

    /**
     * Calls onToggled(true) on the "ScreenShare" handler and nothing else. A missing handler or an
     * exception from it leaves the call without effect. turnOn calls this before resetting
     * DeviceManager.
     */
    public void resetConnectionEnv()
    {
        AppLog.info(TAG, "informResetConnectionEnv, before");
        ServiceCallback callback = null;
        synchronized(handlersLock) {
            AppLog.info(TAG, "informResetConnectionEnv, in");
            callback = findHandler("ScreenShare");
        }
        if(callback != null) {
            try {
                AppLog.info(TAG, "informResetConnectionEnv, called");
                callback.onToggled(true);
            }catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        AppLog.info(TAG, "informResetConnectionEnv, end");
    }

    /**
     * An unknown key reports false, the same as a known inactive one.
     */
    public boolean isAppActive(String key)
    {
    	boolean active = false;
        synchronized(connectionOptions) {
            if(connectionOptions.containsKey(key)) {
                ConnectionOptions options = (ConnectionOptions)connectionOptions.get(key);
                active = options.active;
            }
        }
        return active;
    }

    public void notifyDeviceList()
    {
        String hostName = DeviceManager.getInstance().getSelectedDeviceName();
        // While connected (state 3), the notification is redrawn and the name recorded when the
        // selected host name differs from lastHostName under !=, which compares the references.
        // Every handler other than "ScreenShare" then gets the current device list.
        if(3 == serviceState && lastHostName != hostName)
        {
            lastHostName = hostName;
            if(serviceOn)
                showNotification();
        }
        ArrayList callbacks = new ArrayList();
        synchronized(handlersLock) {
            for (String key : (Set<String>) handlers.keySet()) { 
                if(!TextUtils.isEmpty(key) && !key.equals("ScreenShare"))
                {
                    ServiceCallback callback = (ServiceCallback)handlers.get(key);
                    if(callback != null)
                        callbacks.add(callback);
                }
            }
        }
        ServiceCallback callback;
        // The call to onDevicesChanged sits in the loop's update clause, so it runs after the body
        // has assigned callback. Each copied handler is called once, in list order, outside
        // handlersLock.
        for(Iterator iterator = callbacks.iterator(); iterator.hasNext(); callback.onDevicesChanged(DeviceManager.getInstance().getDeviceInfoList()))
        {
            callback = (ServiceCallback)iterator.next();
        }

    }

    public void disconnectDevice(String deviceId)
    {
        DeviceManager.getInstance().disconnectRemoteDevice(deviceId, 2, false);
    }

    /**
     * Sends onUpdate to every non-empty handler except "ScreenShare", using the same
     * copy-then-call loop as notifyDeviceList.
     */
    public void notifyHandlersReset()
    {
        ArrayList callbacks = new ArrayList();
        synchronized(handlersLock) {
            for (String key : (Set<String>) handlers.keySet()) { 
                if(!TextUtils.isEmpty(key) && !key.equals("ScreenShare"))
                {
                    ServiceCallback callback = (ServiceCallback)handlers.get(key);
                    if(callback != null)
                        callbacks.add(callback);
                }
            }
        }
        ServiceCallback callback;
        for(Iterator iterator = callbacks.iterator(); iterator.hasNext(); callback.onUpdate())
        {
            callback = (ServiceCallback)iterator.next();
        }

    }

    /**
     * Returns true only when all of these hold: address and the JSON are non-empty, and a selected
     * device with a name exists. address must also match, ignoring case, that device's label for
     * the current network type and the JSON "address", and the JSON "waiting" must be true. For
     * example, JSON recorded for "AA" while the selected device's label is "BB" gives false. Any
     * exception is logged and gives false.
     */
    public boolean isWaitingConfirm(String address)
    {
        boolean waiting = false;
        AppLog.info(TAG, (new StringBuilder("isWaitingConfirm, jsonInfo = ")).append(waitingConfirmJson).append(", address = ").append(address).toString());
        try
        {
            if(!TextUtils.isEmpty(address) && !TextUtils.isEmpty(waitingConfirmJson))
            {
                DeviceInfo deviceInfo = getCurrentDeviceInfo();
                if(deviceInfo == null)
                {
                    AppLog.info(TAG, "isWaitingConfirm, info = null");
                    return waiting;
                }
                if(!address.equalsIgnoreCase(deviceInfo.getLabel(getNetworkType())))
                {
                    return waiting;
                }
                try
                {
                    JSONObject jsonObject = new JSONObject(waitingConfirmJson);
                    if(address.equalsIgnoreCase(jsonObject.getString("address")))
                        waiting = jsonObject.getBoolean("waiting");
                }
                catch(JSONException jsonException)
                {
                    DeviceUtils.logException(address, jsonException);
                }
            }
        }
        catch(Exception exception)
        {
            DeviceUtils.logException(address, exception);
        }
        AppLog.info(TAG, (new StringBuilder("isWaitingConfirm, isWaiting = ")).append(waiting).toString());
        return waiting;
    }

    /**
     * Same copy-then-call loop as notifyHandlersReset, but calling onReset.
     */
    public void notifyHandlersEnd()
    {
        ArrayList callbacks = new ArrayList();
        synchronized(handlersLock) {
            for (String key : (Set<String>) handlers.keySet()) { 
                if(!TextUtils.isEmpty(key) && !key.equals("ScreenShare"))
                {
                    ServiceCallback callback = (ServiceCallback)handlers.get(key);
                    if(callback != null)
                        callbacks.add(callback);
                }
            }
        }
        ServiceCallback callback;
        for(Iterator iterator = callbacks.iterator(); iterator.hasNext(); callback.onReset())
        {
            callback = (ServiceCallback)iterator.next();
        }

    }

    public boolean isOn()
    {
        return serviceOn;
    }

    public void loadServiceName()
    {
        serviceName = DeviceManager.getInstance().serviceName;
    }

    /**
     * Wakes every thread waiting on reconnectLock. Before start has created the reconnect thread,
     * it does nothing.
     */
    public void startAutoReconnect()
    {
        AppLog.info(TAG, "startAutoReconnect called");
        if(autoReconnectThread != null)
        {
            AppLog.info(TAG, "startAutoReconnect do");
            synchronized(reconnectLock) {
                reconnectLock.notifyAll();
            }
        }
    }

    public String getServiceName()
    {
        return DeviceManager.getInstance().serviceName;
    }

    public String getServiceId()
    {
        return DeviceManager.getInstance().serviceId;
    }

    public List getDeviceList()
    {
        return DeviceManager.getInstance().getDeviceInfoList();
    }

    public DeviceInfo getCurrentDeviceInfo()
    {
        // A selected device without a name counts as none, so isWaitingConfirm treats it as
        // absent.
        DeviceInfo deviceInfo = DeviceManager.getInstance().getSelectedDeviceInfo();
        if(deviceInfo == null || deviceInfo.name == null) {
            deviceInfo = null;
        }
        return deviceInfo;
    }

    public String getHostName()
    {
        return DeviceManager.getInstance().getSelectedDeviceName();
    }

    public int getRemoteType()
    {
    	// Returns -1 unless the state is 3 (connected); then it returns the network type from
    	// DeviceManager.
    	int remoteType = -1;
    	AppLog.info(TAG, (new StringBuilder("remoteType mServiceState = ")).append(serviceState).toString());
    	  if(serviceState == 3)
      	remoteType = DeviceManager.getInstance().getNetworkType();
        return remoteType;
    }

    public String getConnectionId()
    {
    	String selectedDeviceAddress = DeviceManager.getInstance().getSelectedDeviceAddress();
    	return selectedDeviceAddress;
    }
    
    public String getRemoteId()
    {
    	// Returns the selected device's JSON only while connected; in states 1 and 2 it returns
    	// null.
    	String selectedDeviceJson;
    	 if(serviceState == 3)
    		 selectedDeviceJson = DeviceManager.getInstance().getSelectedDeviceJson();
         else 
        	 selectedDeviceJson = null;

        return selectedDeviceJson;
    }

    public void clearActiveApps()
    {
        try
        {
            // Clears every active flag but keeps the entries.
            synchronized(connectionOptions) {
                Iterator iterator = connectionOptions.values().iterator();

                // The loop ends only through the break once the iterator is exhausted, so each
                // value is visited once and an empty map ends at once. Exceptions are printed and
                // swallowed.
                do
                {
                    if(!iterator.hasNext())
                        break;
                    ConnectionOptions options = (ConnectionOptions)iterator.next();
                    options.active = false;
                } while(true);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.err);
        }
    }

    /**
     * Stops at the first entry whose flag is set. A null value counts as inactive, and an empty
     * map gives false.
     */
    public boolean hasActiveApp()
    {
        boolean active = false;
        synchronized(connectionOptions) {
            for (String key : (Set<String>) connectionOptions.keySet()) {
                    ConnectionOptions options = (ConnectionOptions)connectionOptions.get(key);
                    if(options == null || !options.active)
                        continue;
                    active = true;
                    break;
            }
        }
        return active;
    }

    public int getNetworkType()
    {
        return DeviceManager.getInstance().networkType;
    }

    /**
     * Runs under switchLock and does nothing if the service is already on. It sets and persists
     * the flag, tells the main handler through onToggled, resets DeviceManager, posts the
     * notification, registers the package receiver and tries a full auto-connect search.
     * startSearchInternal checks isOn, so the flag must be set first. Exceptions are printed
     * rather than thrown, leaving any later steps undone.
     */
    public void turnOn()
    {
        try
        {
            synchronized(switchLock)
            {
                AppLog.info(TAG, (new StringBuilder("turnOn isOn = ")).append(serviceOn).toString());
                if(!serviceOn)
                {
                    serviceOn = true;
                    DeviceUtils.saveServiceStatus(context, serviceOn);
                    resetConnectionEnv();
                    DeviceManager.getInstance().resetDiscoverEnv(false, true);
                    showNotification();
                    registerPackageReceiver();
                    startSearchInternal(true, true, true);
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.err);
        }
    }

    /**
     * Runs under switchLock and does nothing if the service is already off. serviceOn is cleared
     * first, so state changes during the disconnect post no notification and searches are refused.
     * The disconnect uses reason 8, which formatReason also gives for any reason while the service
     * is off, and resets auto-reconnect.
     */
    public void turnOff()
    {
        try
        {
            synchronized(switchLock)
            {
                AppLog.info(TAG, (new StringBuilder("turnOff isOn = ")).append(serviceOn).toString());
                if(serviceOn)
                {
                    serviceOn = false;
                    disconnect(8, true);
                    // Polls every 100 ms until the state is 1, with no round limit unlike
                    // setNetworkType, and the thread holds switchLock the whole time.
                    while(serviceState != 1) 
                        Thread.sleep(100L);
                    DeviceUtils.saveServiceStatus(context, false);
                    DeviceManager deviceManager = DeviceManager.getInstance();
                    deviceManager.resetDiscoverEnv(false, true);
                    deviceManager.clearDeviceInfoList(true);
                    // A recorded pending confirmation is ended through setWaitingConfirm(false,
                    // address), which also cancels its timer. Invalid JSON is only logged.
                    if(!TextUtils.isEmpty(waitingConfirmJson))
                        try
                        {
                            setWaitingConfirm(false, (new JSONObject(waitingConfirmJson)).getString("address"));
                        }
                        catch(JSONException jsonException)
                        {
                            DeviceUtils.logException(TAG, jsonException);
                        }
                    cancelNotification();
                    // After unregistering, the field is set to null so that turnOn or start can
                    // register a new receiver.
                    context.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.err);
        }
    }

    public int getServiceState()
    {
        return serviceState;
    }
}
