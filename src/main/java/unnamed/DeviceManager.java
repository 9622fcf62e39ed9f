/*
 * Keeps two lists of peer devices: a live list of devices seen during discovery and a history list
 * that is written to the app-private file paired.data as JSON and read back at startup. Incoming
 * peer info messages are merged into both lists, and connect, disconnect and forget requests
 * change each entry's numeric state while telling ScreenShareManager (serviceController) to change
 * the service state and redraw the device list. The shared networkType picks whether wifiAddress
 * or btAddress is used to match peers, and selectedDeviceId links the service to one live entry by
 * its address. serviceController starts as null and must be assigned before any method that
 * connects, disconnects, notifies or saves is called. Separate monitors guard the lists, info
 * handling, connect and disconnect, and auto reconnect.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static DeviceManager instance = new DeviceManager();
    /**
     * Taken once at construction and used by startSearch and resetDiscoverEnv to run or reset
     * discovery.
     */
    public final DeviceDiscovery deviceSearch = DeviceDiscovery.getInstance();
    /**
     * Stays null until other code assigns it; most methods dereference it without a check.
     */
    public ScreenShareManager serviceController = null;
    /**
     * Used only by onDeviceInfoReceived, so two info messages are merged one at a time.
     */
    private Object lock = new Object();
    /**
     * Name of this device, sent as myName by buildMyInfoJson; buildMyInfoJson returns null while
     * it is still null.
     */
    public String serviceName = null;
    /**
     * Id of this device, sent as myID and saved as ServiceID; loadPairedDevices fills it when
     * empty.
     */
    public String serviceId = null;
    /**
     * 0 selects matching on wifiAddress and 1 selects matching on btAddress, both here and in
     * findDeviceByAddress. loadPairedDevices overwrites this value from DeviceUtils.getDeviceType.
     */
    public int networkType = 1;
    /**
     * Holds the address of the chosen live entry; the empty string means nothing is selected, and
     * matching ignores case.
     */
    private String selectedDeviceId = "";
    /**
     * Serializes connect, disconnect and forget, so state changes and list redraws for these
     * happen one at a time.
     */
    private Object connectLock = new Object();
    /**
     * Held by autoReconnect around the recheck and the connect call, so two callers cannot both
     * start the same reconnect.
     */
    private Object reconnectLock = new Object();
    /**
     * Persisted records, at most one per address after addToHistory, with the most recently added
     * record at the end.
     */
    private ArrayList deviceInfoHistoryList = new ArrayList();
    /**
     * Devices found during the current discovery; lookups scan from the end, so the last entry
     * with a given address wins.
     */
    private ArrayList deviceInfoList = new ArrayList();
    /**
     * Set to true by resetDiscoverEnv and changed otherwise only through setDiscoverEnvReset.
     */
    private boolean discoverEnvReset = false;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * Returns handleDeviceInfo's result code unchanged; the lock makes concurrent messages merge
     * one after another.
     */
    public int onDeviceInfoReceived(String json, int networkType, String address, long createdAt, boolean needClearOthers) {
        synchronized (this.lock) {
            return handleDeviceInfo(json, networkType, address, createdAt, needClearOthers);
        }
    }

    /**
     * Only the move from service state 2 to 1 is handled. Any entry still at type 2 gets its saved
     * level back before the list is redrawn.
     */
    public void onServiceStateChanged(int oldState, int newState) {
        if (oldState == 2 && newState == 1) {
            synchronized (this.connectLock) {
                resetConnectingToIdle();
                this.serviceController.notifyDeviceList();
            }
        }
    }

    /**
     * Drops live entries from other sessions: it keeps only those whose updatedAt is 0 or equals
     * createdAt. Example: createdAt 500 with entries at 0, 500 and 300 keeps the first two. A
     * createdAt of 0 leaves the list as it is.
     */
    public void keepDevicesOfSession(long createdAt) {
        if (createdAt != 0) {
            synchronized (this.deviceInfoList) {
                // Kept entries go into a new list first, then replace the contents, so the
                // survivors keep their order and nothing is removed while iterating.
                ArrayList keeplist = new ArrayList();
                Iterator it = this.deviceInfoList.iterator();
                while (it.hasNext()) {
                    DeviceInfo pi = (DeviceInfo) it.next();
                    if (pi.updatedAt == 0 || pi.updatedAt == createdAt) {
                        keeplist.add(pi);
                    }
                }
                this.deviceInfoList.clear();
                this.deviceInfoList.addAll(keeplist);
            }
        }
    }

    public void setSelectedDeviceId(String deviceId) {
        // Logs the old and new id so each selection change can be traced.
        AppLog.info("DeviceManager", "setSelectedDeviceID, " + this.selectedDeviceId + " -> " + deviceId);
        this.selectedDeviceId = deviceId;
    }

    /**
     * Starts a connection to the live entry with this address. It stops when the entry is missing,
     * when the service state is already 2, or when coreManager is not ready. If another selected
     * entry is in state 1 or 2, it is released first and the call waits five seconds. On a
     * successful informConnect, the target's previous state is saved as its level, it becomes
     * state 2 and is selected, and the service moves to state 2.
     */
    public void selectRemoteDevice(String deviceId, int connectType) {
        try {
            DeviceInfo pi = fetchDeviceInfo(deviceId);
            if (pi == null) {
                AppLog.info("DeviceManager", "selectRemoteDeviceToConnect, Device does not exist or ReconnectCount > 5");
            } else if (this.serviceController.getServiceState() == 2) {
                AppLog.info("DeviceManager", "selectRemoteDeviceToConnect, ServiceState is CONNECTING now, stop");
            } else {
                DeviceInfo piEx = fetchDeviceInfo(getSelectedDeviceId());
                // Without a ready core manager the whole connect path is skipped silently.
                if (ServiceApplication.instance.coreManager.isReady()) {
                    if (piEx != null) {
                        AppLog.info("DeviceManager", "selectRemoteDeviceToConnect, pi.id = " + pi.address + ", piEx.id = " + piEx.address);
                        AppLog.info("DeviceManager", "selectRemoteDeviceToConnect, --> pi.isEqual(piEx) = " + pi.isSameDevice(piEx));
                        // Selecting the device that is already selected returns only when it is in
                        // state 1; in any other state it goes on to reconnect.
                        if (pi.isSameDevice(piEx)) {
                            if (pi.type == 1) {
                                return;
                            }
                        } else if (piEx.type == 1 || piEx.type == 2) {
                            AppLog.info("DeviceManager", "selectRemoteDeviceToConnect, select remote device piEx.mState = " + DeviceStatusNames.nameOf(piEx.type));
                            // The previously selected entry is released: state 1 becomes 4, and
                            // state 2 goes back to its saved level. The change is saved through
                            // updateHistory before the handler hears code 9.
                            if (piEx.type == 1) {
                                piEx.type = 4;
                            } else if (piEx.type == 2) {
                                piEx.type = piEx.getLevel();
                            }
                            updateHistory(piEx);
                            this.serviceController.notifyHandler("ScreenShare", 9);
                            // Blocks the calling thread for 5000 ms. An interrupt throws into the
                            // catch below, so the connect is then skipped.
                            Thread.sleep(5000);
                        }
                    }
                    synchronized (this.connectLock) {
                        AppLog.info("DeviceManager", "selectRemoteDeviceToConnect, let RMConnection start to connect");
                        if (this.serviceController.informConnect("ScreenShare", pi, connectType)) {
                            // The current state is saved as the level before the entry becomes 2,
                            // so disconnect or resetConnectingToIdle can restore it. Example:
                            // state 3 becomes level 3 and state 2, and a later restore gives 3.
                            // resetConnectingToIdle runs before the entry is set to 2, so it
                            // restores only other connecting entries.
                            pi.setLevel(pi.type);
                            resetConnectingToIdle();
                            pi.type = 2;
                            setSelectedDeviceId(pi.address);
                            this.serviceController.changeServiceState(2, 9, "");
                            this.serviceController.notifyDeviceList();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the service to state 1 with errorCode, and if deviceId is the selected entry, it
     * resets that entry's state. State 2 goes back to its saved level. State 1 becomes 3 when
     * autoReconnect is set, otherwise 4, and createdAt is stamped with the current time. The new
     * state is then also stored as the level, saved to history, and the selection is cleared. In
     * every case the handler hears errorCode, the list is redrawn and searchAndConnect is started.
     */
    public void disconnectRemoteDevice(String deviceId, int errorCode, boolean autoReconnect) {
        AppLog.info("DeviceManager", "disconnectWithRemoteDevice --> waitLock");
        synchronized (this.connectLock) {
            this.serviceController.changeServiceState(1, errorCode, "");
            AppLog.info("DeviceManager", "disconnectWithRemoteDevice --> getLock");
            if (isSelectedDevice(deviceId)) {
                DeviceInfo pi = fetchDeviceInfo(deviceId);
                if (pi != null) {
                    AppLog.info("DeviceManager", "disconnectWithRemoteDevice pi.mState = " + pi.type + ", pi.oldState = " + pi.getLevel());
                    if (pi.type == 2) {
                        pi.type = pi.getLevel();
                    } else if (pi.type == 1) {
                        AppLog.info("DeviceManager", "disconnectWithRemoteDevice needReconnect = " + autoReconnect);
                        if (autoReconnect) {
                            pi.type = 3;
                        } else {
                            pi.type = 4;
                        }
                        pi.createdAt = System.currentTimeMillis();
                    }
                    // Runs for any state, so an entry in a state other than 1 or 2 keeps its state
                    // and its level is overwritten with it.
                    pi.setLevel(pi.type);
                    AppLog.info("DeviceManager", "disconnectWithRemoteDevice pi.mState = " + pi.type);
                    updateHistory(pi);
                    setSelectedDeviceId("");
                }
            }
            AppLog.info("DeviceManager", "disconnectWithRemoteDevice, do it");
            this.serviceController.notifyHandler("ScreenShare", errorCode);
            AppLog.info("DeviceManager", "disconnectWithRemoteDevice, done");
            this.serviceController.notifyDeviceList();
            this.serviceController.searchAndConnect(true, false);
        }
    }

    /**
     * Removes the device from both lists; removing the history record also rewrites paired.data.
     * The service state and selection change only when the removed live entry was the selected
     * one. The handler then hears 20 with keepConnect set, otherwise 1.
     */
    public void forgetPairedDevice(String deviceID, boolean keepConnect) {
        synchronized (this.connectLock) {
            AppLog.info("DeviceManager", "forget in forgetPairedDevice, deviceID = " + deviceID);
            DeviceInfo pi = removePairedDevice(deviceID);
            removeDeviceInfoHistory(deviceID);
            // Depends on the live entry: a device found only in history leaves the selection
            // untouched.
            if (pi != null && isSelectedDevice(pi.address)) {
                this.serviceController.changeServiceState(1, 1, "");
                setSelectedDeviceId("");
                int i = 1;
                if (keepConnect) {
                    i = 20;
                }
                this.serviceController.notifyHandler("ScreenShare", i);
            }
            this.serviceController.notifyDeviceList();
        }
    }

    public synchronized void setDiscoverEnvReset(boolean discoverEnvReset) {
        this.discoverEnvReset = discoverEnvReset;
    }

    /**
     * Marks the environment as reset before asking discovery to reset for the current networkType.
     * destroyService also resets the service connection, and sync redraws the list afterwards.
     */
    public void resetDiscoverEnv(boolean sync, boolean destroyService) {
        AppLog.info("DeviceManager", "resetDiscoverEnv currentNetworkType = " + this.networkType);
        setDiscoverEnvReset(true);
        this.deviceSearch.resetEnvironment(this.networkType, destroyService);
        if (destroyService) {
            ScreenShareService.resetConnection();
        }
        if (sync) {
            this.serviceController.notifyDeviceList();
        }
    }

    /**
     * Rebuilds the live list as empty and adds each stored record to history; the history list
     * itself is not cleared, and addToHistory replaces records with the same address. Returns true
     * only when the file was read and parsed without an exception. On every path, networkType ends
     * as DeviceUtils.getDeviceType, and serviceId and serviceName get their fallback values when
     * empty.
     */
    public boolean loadPairedDevices(Context context) {
        boolean hasData = true;
        synchronized (this.deviceInfoList) {
            this.deviceInfoList.clear();
            AppLog.error("DeviceManager", "load list");
            try {
                // A missing file throws FileNotFoundException, an IOException, which leads to the
                // first catch below.
                FileInputStream fin = context.openFileInput("paired.data");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Copies the stream in 1024-byte chunks until read returns -1, so a file of any
                // size ends up in memory.
                while (true) {
                    int n = fin.read(buffer);
                    if (n == -1) {
                        break;
                    }
                    os.write(buffer, 0, n);
                }
                os.close();
                fin.close();
                // Decodes with the platform default charset, the same one savePairedDevices uses
                // through getBytes.
                String json = os.toString();
                JSONObject obj = new JSONObject(json);
                // ServiceID, SelectedDeviceID, ServiceNetworkType and recordList are required. A
                // missing key throws JSONException into the general catch, and any records added
                // before that point stay in history.
                this.serviceId = obj.getString("ServiceID");
                setSelectedDeviceId(obj.getString("SelectedDeviceID"));
                this.networkType = obj.getInt("ServiceNetworkType");
                int chooseType = DeviceUtils.getDeviceType(context);
                AppLog.info("DeviceManager", "load --> mServiceNetworkType = " + this.networkType + ", chooseType = " + chooseType);
                if (this.networkType != chooseType) {
                    this.networkType = chooseType;
                }
                JSONArray array = obj.getJSONArray("recordList");
                int count = array.length();
                AppLog.error("DeviceManager", "count = " + count);
                for (int i = 0; i < count; i++) {
                    JSONObject dobj = array.getJSONObject(i);
                    DeviceInfo pi = new DeviceInfo();
                    pi.name = dobj.getString("mDeviceName");
                    pi.address = dobj.getString("mDeviceID");
                    // Address and time fields are optional: records without them get "" or 0.
                    // mDeviceName, mDeviceID and mState are required.
                    try {
                        pi.wifiAddress = dobj.getString("mAddressWifi");
                    } catch (JSONException e) {
                        pi.wifiAddress = "";
                    }
                    try {
                        pi.btAddress = dobj.getString("mAddressBT");
                    } catch (JSONException e) {
                        pi.btAddress = "";
                    }
                    try {
                        pi.lastSeen = dobj.getLong("mLastConnectedTime");
                    } catch (JSONException e) {
                        pi.lastSeen = 0;
                    }
                    // savePairedDevices never writes 1 or 2 here: it writes 3 in place of 1 and
                    // the saved level in place of 2.
                    pi.type = dobj.getInt("mState");
                    if (pi.type == 3) {
                        // A record restored in state 3 gets the load time as its createdAt.
                        pi.createdAt = System.currentTimeMillis();
                    }
                    addToHistory(pi);
                }
                AppLog.info("DeviceManager", "mDeviceInfoHistoryList.size = " + this.deviceInfoHistoryList.size());
                this.serviceName = DeviceUtils.getDeviceName(context);
                this.networkType = DeviceUtils.getDeviceType(context);
                // getBluetoothInfo returns a pair whose first part is used as a name and whose
                // second part as an id.
                StringPair bti = ServiceApplication.instance.getBluetoothInfo(true);
                // serviceId is only replaced when it is empty. The fallback order is bti.second,
                // then getDeviceId.
                if (TextUtils.isEmpty(this.serviceId)) {
                    this.serviceId = bti != null ? bti.second : null;
                    if (TextUtils.isEmpty(this.serviceId)) {
                        this.serviceId = ServiceApplication.instance.getDeviceId();
                    }
                }
                this.serviceName = DeviceUtils.getDeviceName(context);
                // When no device name is stored, the Bluetooth name is used, then Build.MODEL. The
                // result is saved with DeviceUtils.saveDeviceName, so later loads find a stored
                // name.
                if (TextUtils.isEmpty(this.serviceName)) {
                    if (!(bti == null || TextUtils.isEmpty(bti.first))) {
                        this.serviceName = bti.first;
                    }
                    if (TextUtils.isEmpty(this.serviceName)) {
                        this.serviceName = Build.MODEL;
                    }
                    AppLog.info("DeviceManager", "getMyselfDeviceName;mServiceName = " + this.serviceName);
                    DeviceUtils.saveDeviceName(context, this.serviceName);
                }
            } catch (IOException e) {
                // The file is missing or unreadable: the method returns false, and the identity
                // fallback below repeats the success path.
                AppLog.info("DeviceManager", "file paired.data not found");
                hasData = false;
                this.networkType = DeviceUtils.getDeviceType(context);
                StringPair bti = ServiceApplication.instance.getBluetoothInfo(true);
                if (TextUtils.isEmpty(this.serviceId)) {
                    this.serviceId = bti != null ? bti.second : null;
                    if (TextUtils.isEmpty(this.serviceId)) {
                        this.serviceId = ServiceApplication.instance.getDeviceId();
                    }
                }
                this.serviceName = DeviceUtils.getDeviceName(context);
                if (TextUtils.isEmpty(this.serviceName)) {
                    if (!(bti == null || TextUtils.isEmpty(bti.first))) {
                        this.serviceName = bti.first;
                    }
                    if (TextUtils.isEmpty(this.serviceName)) {
                        this.serviceName = Build.MODEL;
                    }
                    AppLog.info("DeviceManager", "getMyselfDeviceName;mServiceName = " + this.serviceName);
                    DeviceUtils.saveDeviceName(context, this.serviceName);
                }
            } catch (Exception e) {
                // Reached by parse errors, missing required keys and any other Exception; the list
                // may already hold part of the records.
                AppLog.error("DeviceManager", "load exception");
                e.printStackTrace(System.err);
                hasData = false;
                this.networkType = DeviceUtils.getDeviceType(context);
                StringPair bti = ServiceApplication.instance.getBluetoothInfo(true);
                if (TextUtils.isEmpty(this.serviceId)) {
                    this.serviceId = bti != null ? bti.second : null;
                    if (TextUtils.isEmpty(this.serviceId)) {
                        this.serviceId = ServiceApplication.instance.getDeviceId();
                    }
                }
                this.serviceName = DeviceUtils.getDeviceName(context);
                if (TextUtils.isEmpty(this.serviceName)) {
                    if (!(bti == null || TextUtils.isEmpty(bti.first))) {
                        this.serviceName = bti.first;
                    }
                    if (TextUtils.isEmpty(this.serviceName)) {
                        this.serviceName = Build.MODEL;
                    }
                    AppLog.info("DeviceManager", "getMyselfDeviceName;mServiceName = " + this.serviceName);
                    DeviceUtils.saveDeviceName(context, this.serviceName);
                }
            } catch (Throwable th) {
                // Only Throwables that are not Exceptions, such as Errors, get here. The identity
                // fallback still runs before the Throwable is rethrown.
                this.networkType = DeviceUtils.getDeviceType(context);
                StringPair bti = ServiceApplication.instance.getBluetoothInfo(true);
                if (TextUtils.isEmpty(this.serviceId)) {
                    this.serviceId = bti != null ? bti.second : null;
                    if (TextUtils.isEmpty(this.serviceId)) {
                        this.serviceId = ServiceApplication.instance.getDeviceId();
                    }
                }
                this.serviceName = DeviceUtils.getDeviceName(context);
                if (TextUtils.isEmpty(this.serviceName)) {
                    if (!(bti == null || TextUtils.isEmpty(bti.first))) {
                        this.serviceName = bti.first;
                    }
                    if (TextUtils.isEmpty(this.serviceName)) {
                        this.serviceName = Build.MODEL;
                    }
                    AppLog.info("DeviceManager", "getMyselfDeviceName;mServiceName = " + this.serviceName);
                    DeviceUtils.saveDeviceName(context, this.serviceName);
                }
                throw th;
            }
        }
        return hasData;
    }

    /**
     * Returns false without doing anything while discovery is already scanning. With
     * discoverOtherDevices false, a copy of the current live list is passed to limit the search to
     * known devices; null means search for all. Returns true when the search has started or has
     * been handed to a thread.
     */
    public boolean startSearch(boolean discoverOtherDevices, boolean inBackground, boolean autoConnect) {
        AppLog.info("DeviceManager", "startSearch, scanAll = " + discoverOtherDevices + ", mDeviceSearch.mSearching = " + this.deviceSearch.isScanning());
        if (this.deviceSearch.isScanning()) {
            AppLog.info("DeviceManager", "startSearch, is searching now, stop this request");
            return false;
        }
        ArrayList specifiedList = null;
        if (!discoverOtherDevices) {
            specifiedList = new ArrayList();
            specifiedList.addAll(this.deviceInfoList);
        }
        AppLog.info("DeviceManager", "startSearch, startSearch, deviceInfoList == null ?  " + (specifiedList == null));
        // With inBackground set, both the search and the optional auto reconnect are left to
        // SearchThread on a new thread.
        if (inBackground) {
            Thread thread = new SearchThread(this, specifiedList, autoConnect);
            thread.setName("ScreenShareSettings-TmpThread-startSearch");
            thread.start();
        } else {
            // Runs on the calling thread, and auto reconnect is started only after startSearch
            // returns.
            this.deviceSearch.startSearch(specifiedList);
            if (autoConnect) {
                ScreenShareManager.getInstance().startAutoReconnect();
            }
        }
        return true;
    }

    public int getDeviceInfoCount() {
        return this.deviceInfoList.size();
    }

    /**
     * Matches the address ignoring case, newest entry first. Null or empty ids return null without
     * taking the lock.
     */
    public DeviceInfo fetchDeviceInfo(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            synchronized (this.deviceInfoList) {
                AppLog.info("DeviceManager", "fetchDeviceInfo mDeviceInfoList.size() = " + this.deviceInfoList.size());
                for (int i = this.deviceInfoList.size() - 1; i >= 0; i--) {
                    DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                    if (pi.address.equalsIgnoreCase(deviceId)) {
                        return pi;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The field used depends on networkType: 1 compares btAddress and 0 compares wifiAddress. Any
     * other value never matches.
     */
    public DeviceInfo findDeviceByAddress(String address, int networkType) {
        if (!TextUtils.isEmpty(address)) {
            synchronized (this.deviceInfoList) {
                for (int i = this.deviceInfoList.size() - 1; i >= 0; i--) {
                    DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                    if (networkType == 1) {
                        if (!TextUtils.isEmpty(pi.btAddress) && pi.btAddress.equalsIgnoreCase(address)) {
                            return pi;
                        }
                    } else if (networkType == 0 && !TextUtils.isEmpty(pi.wifiAddress) && pi.wifiAddress.equalsIgnoreCase(address)) {
                        return pi;
                    }
                }
            }
        }
        return null;
    }

    public void clearDeviceInfoList(boolean refreshUI) {
        // The list is cleared only when it has entries and the service state is 1. In any other
        // state, such as 3, the entries stay and the list is only redrawn when refreshUI is set.
        if (this.deviceInfoList.size() == 0 || this.serviceController.getServiceState() != 1) {
            if (refreshUI) {
                AppLog.info("DeviceManager", "clearDeviceInfoList, refresh, mDeviceInfoList.size() = " + this.deviceInfoList.size());
                this.serviceController.notifyDeviceList();
            }
        } else {
            AppLog.info("DeviceManager", "clearDeviceInfoList, start");
            synchronized (this.deviceInfoList) {
                this.deviceInfoList.clear();
            }
            AppLog.info("DeviceManager", "clearDeviceInfoList, end");
            // After clearing, the list is redrawn when refreshUI is set or when the network is not
            // active.
            if (refreshUI || !DeviceUtils.isNetworkActive(ServiceApplication.instance.app)) {
                AppLog.info("DeviceManager", "clearDeviceInfoList, refresh");
                this.serviceController.notifyDeviceList();
            }
        }
    }

    /**
     * Writes the whole history list to paired.data, replacing the previous file. Returns false on
     * any exception, including a failed write.
     */
    public boolean savePairedDevices(Context context) {
        synchronized (this.deviceInfoHistoryList) {
            try {
                AppLog.info("DeviceManager", "save mServiceNetworkType = " + this.networkType);
                JSONObject obj = new JSONObject();
                // ServiceName is written, but loadPairedDevices takes the name from DeviceUtils
                // instead of reading this key.
                obj.put("ServiceName", this.serviceName);
                obj.put("ServiceID", this.serviceId);
                obj.put("SelectedDeviceID", getSelectedDeviceId());
                obj.put("ServiceNetworkType", this.networkType);
                JSONArray array = new JSONArray();
                obj.put("recordList", array);
                int count = this.deviceInfoHistoryList.size();
                AppLog.error("DeviceManager", "save count = " + count);
                for (int i = 0; i < count; i++) {
                    DeviceInfo pi = (DeviceInfo) this.deviceInfoHistoryList.get(i);
                    JSONObject dobj = new JSONObject();
                    dobj.put("mDeviceName", pi.name);
                    dobj.put("mDeviceID", pi.address);
                    // Null addresses are written as "", which loadPairedDevices reads back the
                    // same as a missing key.
                    dobj.put("mAddressWifi", pi.wifiAddress == null ? "" : pi.wifiAddress);
                    dobj.put("mAddressBT", pi.btAddress == null ? "" : pi.btAddress);
                    dobj.put("mLastConnectedTime", pi.lastSeen);
                    // The transient states are not stored: 2 is saved as the entry's level and 1
                    // as 3. Example: a record in state 1 is saved as 3, so after a restart it
                    // loads as 3 with a fresh createdAt.
                    int state = pi.type;
                    if (pi.type == 2) {
                        state = pi.getLevel();
                    } else if (pi.type == 1) {
                        state = 3;
                    }
                    dobj.put("mState", state);
                    array.put(dobj);
                }
                // The file is opened only after the JSON is fully built, so a failure while
                // building leaves the old file untouched.
                FileOutputStream fout = context.openFileOutput("paired.data", Context.MODE_PRIVATE);
                try {
                    fout.write(obj.toString().getBytes());
                } finally {
                    fout.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Matches either btAddress or wifiAddress, newest entry first.
     */
    public DeviceInfo findDeviceByAnyAddress(String defaultAddr) {
        if (!TextUtils.isEmpty(defaultAddr)) {
            synchronized (this.deviceInfoList) {
                for (int i = this.deviceInfoList.size() - 1; i >= 0; i--) {
                    DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                    // Within one entry btAddress is tested before wifiAddress; either match
                    // returns that entry.
                    if (!TextUtils.isEmpty(pi.btAddress) && pi.btAddress.equalsIgnoreCase(defaultAddr)) {
                        return pi;
                    }
                    if (!TextUtils.isEmpty(pi.wifiAddress) && pi.wifiAddress.equalsIgnoreCase(defaultAddr)) {
                        return pi;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the info message that handleDeviceInfo parses, with the same myName, myID,
     * myVersionName, myOsVersion, myWiFiMac and needReturn keys. Returns null while serviceName is
     * null or when any value fails to build.
     */
    public String buildMyInfoJson(boolean needReturn) {
        String json = null;
        if (this.serviceName != null) {
            try {
                JSONObject info = new JSONObject();
                info.put("myName", this.serviceName);
                info.put("myVersionName", ServiceApplication.instance.getServiceVersionName());
                info.put("myID", this.serviceId);
                info.put("needReturn", needReturn);
                info.put("myOsVersion", ServiceApplication.instance.getSystemInfo());
                info.put("myWiFiMac", DeviceUtils.getMacAddress(ServiceApplication.instance.app));
                json = info.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public ArrayList getDeviceInfoList() {
        // The list is new, but it holds the same DeviceInfo objects, so changes to an element show
        // up in the live list.
        ArrayList list = new ArrayList();
        list.addAll(this.deviceInfoList);
        return list;
    }

    public String getSelectedDeviceId() {
        // Never returns null: a null field is returned as "".
        return this.selectedDeviceId == null ? "" : this.selectedDeviceId;
    }

    /**
     * Called when a link to deviceAddress comes up. In service state 3 it only checks that the
     * selected entry's label for networkType equals the address, and sends handler code 2 if not.
     * Otherwise it finds the entry by address for the current networkType and selects it. If the
     * entry is not already in state 1, it becomes 1, its history record moves to the end, and the
     * file is saved. An unknown address sends code 2.
     */
    public void setDeviceConnected(String deviceAddress) {
        synchronized (this.deviceInfoHistoryList) {
            int currentServiceState = ScreenShareManager.getInstance().getServiceState();
            AppLog.info("DeviceManager", "setDeviceConnected, address = " + deviceAddress + ", currentServiceState = " + StateNames.stateName(currentServiceState));
            String currentSelectedID = getSelectedDeviceId();
            AppLog.info("DeviceManager", "setDeviceConnected, old SelectedDeviceID = " + currentSelectedID);
            if (currentServiceState == 3) {
                DeviceInfo deviceInfo = fetchDeviceInfo(currentSelectedID);
                // A missing selected entry also counts as a mismatch and sends code 2.
                if (deviceInfo == null || !deviceInfo.getLabel(this.networkType).equalsIgnoreCase(deviceAddress)) {
                    AppLog.info("DeviceManager", "setDeviceConnected, Error, Service already connected, Disconnect");
                    this.serviceController.notifyHandler("ScreenShare", 2);
                }
            } else {
                int i;
                DeviceInfo pi = findDeviceByAddress(deviceAddress, this.networkType);
                if (pi != null) {
                    setSelectedDeviceId(pi.address);
                    pi.enabled = true;
                    AppLog.info("DeviceManager", "setDeviceConnected,, new SelectedDeviceID = " + pi.address + ",info.mState = " + pi.type + ", info.getOldState = " + pi.getLevel());
                    if (pi.type != 1) {
                        // If the service is not on, the handler hears code 8 and no state changes;
                        // the list is still redrawn.
                        if (this.serviceController.isOn()) {
                            this.serviceController.changeServiceState(3, 4, "");
                            // Order matters: resetConnectedStates runs before this entry becomes
                            // 1, so only the previously connected entry goes back to its level.
                            // resetConnectingToIdle and excludeFromAutoReconnect then run, so
                            // other entries leave states 2 and 3.
                            resetConnectedStates();
                            pi.setLevel(pi.type);
                            pi.type = 1;
                            pi.lastSeen = System.currentTimeMillis();
                            resetConnectingToIdle();
                            excludeFromAutoReconnect();
                            i = 0;
                            // Finds the history record for the same device by linear search; -1
                            // marks that none was found.
                            while (i < this.deviceInfoHistoryList.size()) {
                                if (((DeviceInfo) this.deviceInfoHistoryList.get(i)).isSameDevice(pi)) {
                                    break;
                                }
                                i++;
                            }
                            if (i >= this.deviceInfoHistoryList.size()) {
                                i = -1;
                            }
                            DeviceInfo oldDevice;
                            if (i != -1) {
                                // Removing and then adding the record moves it to the end of
                                // history with the new state and lastSeen; savePairedDevices
                                // writes the 1 as 3.
                                oldDevice = (DeviceInfo) this.deviceInfoHistoryList.remove(i);
                                oldDevice.type = pi.type;
                                oldDevice.lastSeen = pi.lastSeen;
                                addToHistory(oldDevice);
                            } else {
                                oldDevice = new DeviceInfo();
                                oldDevice.copyFrom(pi);
                                addToHistory(oldDevice);
                            }
                            savePairedDevices(this.serviceController.getContext());
                        } else {
                            this.serviceController.notifyHandler("ScreenShare", 8);
                        }
                        this.serviceController.notifyDeviceList();
                    }
                    try {
                        if (!ServiceConfig.isWifiMode()) {
                            // Built only outside Wi-Fi mode. The bracketed, comma-separated text
                            // ends with "BT " and the Bluetooth id when networkType is 1, and
                            // otherwise with "Wi-Fi MAC " and the MAC. A null Bluetooth pair gives
                            // "BT null".
                            String sInfo = "[Tablet, " + DeviceUtils.capitalize(Build.BRAND) + ", " + DeviceUtils.capitalize(Build.MANUFACTURER) + ", " + Build.MODEL + ", " + ServiceApplication.instance.getSystemInfo() + ", {NETWORK_AND_STATUS}, ";
                            if (this.networkType == 1) {
                                StringPair btInfo = ServiceApplication.instance.getBluetoothInfo(true);
                                sInfo = sInfo + "BT " + (btInfo != null ? btInfo.second : null);
                            } else {
                                sInfo = sInfo + "Wi-Fi MAC " + DeviceUtils.getMacAddress(ServiceApplication.instance.app);
                            }
                            sInfo = sInfo + "]";
                            ScreenShareService.sendResult(103, sInfo);
                        }
                    } catch (Exception e) {
                        // A failure while building or sending this text is printed and does not
                        // undo the connect handling above.
                        e.printStackTrace(System.err);
                    }
                } else {
                    AppLog.info("DeviceManager", "setDeviceConnected, Connected DeviceInfo is null");
                    this.serviceController.notifyHandler("ScreenShare", 2);
                }
            }
        }
    }

    public boolean isDiscoverEnvReset() {
        return this.discoverEnvReset;
    }

    public void notifyServiceRefresh() {
        this.serviceController.notifyHandlersReset();
    }

    public void notifyServiceUpdate() {
        this.serviceController.notifyHandlersEnd();
    }

    public String getSelectedDeviceName() {
        // Returns null when nothing is selected or the selected address is no longer in the live
        // list.
        DeviceInfo deviceInfo = fetchDeviceInfo(getSelectedDeviceId());
        return deviceInfo == null ? null : deviceInfo.name;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public String getSelectedDeviceAddress() {
        String address = null;
        DeviceInfo deviceInfo = fetchDeviceInfo(getSelectedDeviceId());
        if (deviceInfo != null) {
            // The type comes from ScreenShareManager.getNetworkType, not from this.networkType. It
            // returns null when the matching address is empty or the type is neither 0 nor 1.
            int type = ScreenShareManager.getInstance().getNetworkType();
            if (type == 0) {
                if (deviceInfo.wifiAddress != null && deviceInfo.wifiAddress.length() > 0) {
                    address = deviceInfo.wifiAddress;
                }
            } else if (type == 1 && deviceInfo.btAddress != null && deviceInfo.btAddress.length() > 0) {
                address = deviceInfo.btAddress;
            }
        }
        return address;
    }

    public DeviceInfo getSelectedDeviceInfo() {
        AppLog.info("DeviceManager", "mSelectedDeviceID = " + getSelectedDeviceId());
        return fetchDeviceInfo(getSelectedDeviceId());
    }

    /**
     * Returns JSON with name, id, type and address for the selected entry, or null.
     */
    public String getSelectedDeviceJson() {
        String selectedDeviceJsonString = null;
        DeviceInfo deviceInfo = fetchDeviceInfo(getSelectedDeviceId());
        if (deviceInfo != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", deviceInfo.name);
                json.put("id", deviceInfo.address);
                if (this.networkType == 0) {
                    if (!TextUtils.isEmpty(deviceInfo.wifiAddress)) {
                        json.put("type", 0);
                        json.put("address", deviceInfo.wifiAddress);
                    }
                } else if (this.networkType == 1 && !TextUtils.isEmpty(deviceInfo.btAddress)) {
                    json.put("type", 1);
                    json.put("address", deviceInfo.btAddress);
                }
                // getString throws when no address was added, for example networkType 1 with an
                // empty btAddress. The catch then leaves the result null, so JSON is returned only
                // when an address exists.
                AppLog.info("ok", "json.address = " + json.getString("address"));
                selectedDeviceJsonString = json.toString();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
        return selectedDeviceJsonString;
    }

    /**
     * Tries the best candidate from findAutoReconnectCandidate and rechecks it under
     * reconnectLock, because the candidate was picked before the lock was taken. enabled is
     * cleared first, so this entry is not tried again until resetAllowAutoReconnect. Returns true
     * when a connect was attempted, whether or not it succeeded.
     */
    public boolean autoReconnect() {
        boolean started = false;
        DeviceInfo deviceInfo = findAutoReconnectCandidate();
        if (deviceInfo != null) {
            synchronized (this.reconnectLock) {
                AppLog.info("DeviceManager", "autoReconnect, before");
                if (deviceInfo.type == 3 && deviceInfo.enabled) {
                    deviceInfo.enabled = false;
                    AppLog.info("DeviceManager", "autoReconnect, start");
                    // Connect type 4 is passed for reconnects started here.
                    selectRemoteDevice(deviceInfo.address, 4);
                    AppLog.info("DeviceManager", "autoReconnect, end");
                    started = true;
                }
            }
        }
        return started;
    }

    /**
     * Every live entry in state 2 goes back to the level saved when its connect started; other
     * states are untouched.
     */
    public void resetConnectingToIdle() {
        synchronized (this.deviceInfoList) {
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                if (pi.type == 2) {
                    pi.type = pi.getLevel();
                }
            }
        }
    }

    /**
     * Every live entry in state 3 becomes 4, and so does its history record. The findHistory
     * result is used without a null check, so each such entry is expected to have a history record
     * with the same address.
     */
    public void excludeFromAutoReconnect() {
        synchronized (this.deviceInfoList) {
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                if (pi != null && pi.type == 3) {
                    pi.type = 4;
                    findHistory(pi.address).type = 4;
                }
            }
        }
    }

    /**
     * Sets enabled on every live entry again, so entries that autoReconnect has tried become
     * candidates once more.
     */
    public void resetAllowAutoReconnect() {
        AppLog.info("DeviceManager", "resetAllowAutoReconnectFlag");
        synchronized (this.deviceInfoList) {
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                if (pi != null && !pi.enabled) {
                    pi.enabled = true;
                }
            }
        }
    }

    /**
     * Returns false as soon as any live entry is in state 1 or 2; an empty list returns true.
     */
    public boolean isNoDeviceConnecting() {
        synchronized (this.deviceInfoList) {
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                if (pi.type == 2 || pi.type == 1) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Takes the Bluetooth name without the flag loadPairedDevices passes, and keeps it only when
     * it differs from the current name. Any exception, such as a null name, is printed and the old
     * name is returned; the new name is not saved.
     */
    public String refreshServiceName() {
        try {
            StringPair bti = ServiceApplication.instance.getBluetoothInfo(false);
            if (!(bti == null || bti.first.equals(this.serviceName))) {
                this.serviceName = bti.first;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return this.serviceName;
    }

    /**
     * A record with the same address gets the entry's state as both state and level, and the
     * entry's createdAt; otherwise a copy is appended. paired.data is rewritten in both cases.
     */
    private void updateHistory(DeviceInfo pi) {
        DeviceInfo oldHistory = findHistory(pi.address);
        if (oldHistory != null) {
            oldHistory.setLevel(pi.type);
            oldHistory.type = pi.type;
            oldHistory.createdAt = pi.createdAt;
            AppLog.info("DeviceManager", "histroy.mState = " + oldHistory.type);
        } else {
            DeviceInfo newHistory = new DeviceInfo();
            newHistory.copyFrom(pi);
            synchronized (this.deviceInfoHistoryList) {
                addToHistory(newHistory);
            }
        }
        savePairedDevices(this.serviceController.getContext());
    }

    /**
     * Merges one peer info message into the lists. The result is 0, or 1 when the wifiAddress changed, 2
     * when btAddress changed, or 3 when the name changed. An address change overwrites a name
     * change. Example: a new name plus a new wifiAddress with needReturn set returns 1 | 0x100 = 257.
     * Rejected messages return 0.
     */
    private int handleDeviceInfo(String json, int networkType, String address, long createdAt, boolean needClear) {
        int result = 0;
        // Rejects messages with no text or address, and any message while the service is off or
        // the core is not ready.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(address) || !ScreenShareManager.getInstance().isOn() || !ServiceApplication.instance.coreManager.isReady()) {
            return 0;
        }
        AppLog.info("DeviceManager", "onDeviceInfoReceived, mediaType = " + networkType + ", networkType = " + this.networkType);
        // A message that came over a transport other than the current networkType is ignored.
        if (networkType != this.networkType) {
            return 0;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String deviceName = getJsonString(obj, "myName");
            String deviceID = getJsonString(obj, "myID");
            String deviceVersion = getJsonString(obj, "myVersionName");
            String deviceSystemInfo = getJsonString(obj, "myOsVersion");
            String deviceMac = getJsonString(obj, "myWiFiMac");
            // The peer's version must compare equal to ours; a missing version is rejected as
            // well.
            if (TextUtils.isEmpty(deviceVersion) || ServiceApplication.instance.compareVersion(deviceVersion) != 0) {
                AppLog.info("DeviceManager", "onDeviceInfoReceived, versionName does not match : " + deviceVersion);
                return 0;
            }
            // A missing needReturn throws into the catch, which returns the result so far, 0 here.
            boolean needReturn = obj.getBoolean("needReturn");
            AppLog.info("DeviceManager", "onDeviceInfoReceived, PairedManager paired:" + deviceName + ",id:" + deviceID + ",needReturn:" + needReturn);
            // Looks the peer up by its own id first. Over Bluetooth it falls back to matching the
            // sender address, for a peer whose id changed. Example: an entry with id A and
            // btAddress X, then a message with myID B from X, moves both the entry and its history
            // record to address B.
            DeviceInfo pi = fetchDeviceInfo(deviceID);
            AppLog.error("DeviceManager", "(pi == null ) " + (pi == null));
            if (pi == null) {
                if (networkType == 1 && !TextUtils.isEmpty(address)) {
                    pi = findDeviceByAnyAddress(address);
                }
                if (pi == null) {
                    // An unknown peer is appended to the live list with only its id and name; the
                    // address fields are filled below.
                    pi = new DeviceInfo();
                    pi.address = deviceID;
                    pi.name = deviceName;
                    synchronized (this.deviceInfoList) {
                        this.deviceInfoList.add(pi);
                    }
                    result = 0;
                } else {
                    AppLog.info("DeviceManager", "onDeviceInfoReceived, DeviceID changed, repair it, from:" + pi.address + " to:" + deviceID);
                    pi.connected = true;
                    DeviceInfo history = findHistory(deviceID);
                    if (history == null) {
                        history = findHistory(pi.address);
                    }
                    if (history != null) {
                        history.address = deviceID;
                    }
                    pi.address = deviceID;
                    if (pi.name.equalsIgnoreCase(deviceName)) {
                        result = 0;
                    } else {
                        AppLog.error("DeviceManager", "onDeviceInfoReceived, mDeviceName = " + deviceName);
                        pi.name = deviceName;
                        result = 3;
                    }
                }
            } else {
                pi.connected = true;
                if (pi.name.equalsIgnoreCase(deviceName)) {
                    result = 0;
                } else {
                    AppLog.error("DeviceManager", "name = " + deviceName);
                    pi.name = deviceName;
                    result = 3;
                }
            }
            AppLog.info("DeviceManager", "onDeviceInfoReceived, address = " + address + ",pi.mAddressWifi = " + pi.wifiAddress + ", pi.mAddressBt = " + pi.btAddress);
            if (networkType == 0) {
                if (TextUtils.isEmpty(pi.wifiAddress) || !pi.wifiAddress.equalsIgnoreCase(address)) {
                    result = 1;
                    pi.wifiAddress = address;
                }
            } else if (networkType == 1 && (TextUtils.isEmpty(pi.btAddress) || !pi.btAddress.equalsIgnoreCase(address))) {
                result = 2;
                pi.btAddress = address;
            }
            // The history record gets the peer's name and current-transport address. When the live
            // entry is not in state 1 or 2, it takes the record's state. A record in state 1 is
            // first demoted to 4 if any live entry is in state 1, 2 or 3. The live entry always
            // takes the record's lastSeen.
            DeviceInfo record = findHistory(pi.address);
            AppLog.error("DeviceManager", "record == null " + (record == null));
            if (record != null) {
                record.name = deviceName;
                AppLog.info("DeviceManager", "onDeviceInfoReceived, pi.mState = " + pi.type + ", record.mState = " + record.type + ", record.name  = " + record.name + ",mDeviceInfoHistoryList.size = " + this.deviceInfoHistoryList.size());
                if (pi.type != 1 && pi.type != 2) {
                    if (record.type == 1) {
                        boolean available = false;
                        synchronized (this.deviceInfoList) {
                            Iterator iter = this.deviceInfoList.iterator();
                            while (iter.hasNext()) {
                                DeviceInfo info = (DeviceInfo) iter.next();
                                if (info.type == 1 || info.type == 3 || info.type == 2) {
                                    available = true;
                                    break;
                                }
                            }
                        }
                        if (available) {
                            record.type = 4;
                        }
                    }
                    pi.type = record.type;
                }
                pi.lastSeen = record.lastSeen;
                if (networkType == 0) {
                    record.wifiAddress = pi.wifiAddress;
                } else if (networkType == 1) {
                    record.btAddress = pi.btAddress;
                }
                AppLog.info("DeviceManager", "onDeviceInfoReceived, pi.mState = " + pi.type + ", record.mAddressWifi = " + record.wifiAddress + ", record.mAddressBT = " + record.btAddress);
            }
            // Only the selected entry, while the service is in state 3, shows as 1; any other
            // entry in state 1 is turned into 3.
            if (isSelectedDevice(pi.address) && this.serviceController.getServiceState() == 3) {
                pi.type = 1;
            } else if (pi.type == 1) {
                pi.type = 3;
                AppLog.info("DeviceManager", "onDeviceInfoReceived, isSelectedDevice(id ) = " + isSelectedDevice(pi.address) + ",pi.mState = " + pi.type);
            }
            pi.note = deviceSystemInfo;
            pi.tag = deviceMac;
            // updatedAt ties the entry to this session, so with needClear it survives
            // keepDevicesOfSession(createdAt), which drops entries from other sessions.
            pi.updatedAt = createdAt;
            if (needClear) {
                getInstance().keepDevicesOfSession(createdAt);
            }
            this.serviceController.notifyDeviceList();
            // 0x100 marks that the peer asked for our info in return
            if (ServiceConfig.isWifiMode() || networkType != 0 || pi.type != 3 || !pi.enabled) {
                return needReturn ? result | 0x100 : result;
            } else {
                // Reached only outside Wi-Fi mode, for networkType 0, when the entry is in state 3
                // and enabled.
                this.serviceController.startAutoReconnect();
                return needReturn ? result | 0x100 : result;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // Returns whatever result was set before the failure, without the 0x100 flag; for
            // example 1 if the Wi-Fi address had already changed.
            return result;
        }
    }

    /**
     * Returns the trimmed string value, or "" for a null object, an empty key, a missing key or a
     * null value, so callers never receive null.
     */
    private String getJsonString(JSONObject rjo, String nameString) {
        if (rjo == null || TextUtils.isEmpty(nameString)) {
            return "";
        }
        try {
            String valueString = rjo.getString(nameString);
            AppLog.info("DeviceManager", "getJsonString, name = " + nameString + ", value = " + valueString);
            if (valueString == null) {
                valueString = "";
            }
            return valueString.trim();
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            return "";
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return "";
        }
    }

    /**
     * An existing entry with the same address is replaced, and an empty wifiAddress or btAddress is
     * filled in from it. The new entry goes at the end.
     */
    private void addToHistory(DeviceInfo newHistory) {
        // Any record with the same address, ignoring case, is dropped, and its addresses fill the
        // new record's empty fields before the new record is appended.
        for (int i = 0; i < this.deviceInfoHistoryList.size(); i++) {
            DeviceInfo txHistory = (DeviceInfo) this.deviceInfoHistoryList.get(i);
            if (txHistory.address.equalsIgnoreCase(newHistory.address)) {
                this.deviceInfoHistoryList.remove(i);
                if (TextUtils.isEmpty(newHistory.wifiAddress)) {
                    newHistory.wifiAddress = txHistory.wifiAddress;
                }
                if (TextUtils.isEmpty(newHistory.btAddress)) {
                    newHistory.btAddress = txHistory.btAddress;
                }
            }
        }
        this.deviceInfoHistoryList.add(newHistory);
    }

    /**
     * Removes the first live entry whose address matches, ignoring case, and returns it; an empty
     * id or no match returns null.
     */
    private DeviceInfo removePairedDevice(String deviceID) {
        synchronized (this.deviceInfoList) {
            if (TextUtils.isEmpty(deviceID)) {
                return null;
            }
            int found = -1;
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                if (deviceID.equalsIgnoreCase(((DeviceInfo) this.deviceInfoList.get(i)).address)) {
                    found = i;
                    break;
                }
            }
            if (found != -1) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.remove(found);
                return pi;
            }
            return null;
        }
    }

    /**
     * Removes the first matching history record and rewrites paired.data only when something was
     * removed.
     */
    private DeviceInfo removeDeviceInfoHistory(String deviceID) {
        synchronized (this.deviceInfoHistoryList) {
            AppLog.info("DeviceManager", "forget in removeDeviceInfoHistory, deviceID = " + deviceID);
            if (TextUtils.isEmpty(deviceID)) {
                return null;
            }
            int found = -1;
            for (int i = 0; i < this.deviceInfoHistoryList.size(); i++) {
                if (deviceID.equalsIgnoreCase(((DeviceInfo) this.deviceInfoHistoryList.get(i)).address)) {
                    found = i;
                    break;
                }
            }
            if (found != -1) {
                AppLog.info("DeviceManager", "forget mDeviceInfoHistoryList.size = " + this.deviceInfoHistoryList.size());
                DeviceInfo info = (DeviceInfo) this.deviceInfoHistoryList.remove(found);
                AppLog.info("DeviceManager", "forget removeHistory info.id = " + info.address + ", info.mDeviceName =" + info.name + ", mDeviceInfoHistoryList.size = " + this.deviceInfoHistoryList.size());
                savePairedDevices(this.serviceController.getContext());
                return info;
            }
            return null;
        }
    }

    /**
     * An empty id never matches, so an empty selection never counts as a selected device.
     */
    private boolean isSelectedDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return deviceId.equalsIgnoreCase(getSelectedDeviceId());
    }

    /**
     * Returns the first history record whose address matches, ignoring case, or null for an empty
     * id or no match.
     */
    private DeviceInfo findHistory(String deviceID) {
        if (!TextUtils.isEmpty(deviceID)) {
            synchronized (this.deviceInfoHistoryList) {
                for (int i = 0; i < this.deviceInfoHistoryList.size(); i++) {
                    DeviceInfo history = (DeviceInfo) this.deviceInfoHistoryList.get(i);
                    if (history.address.equalsIgnoreCase(deviceID)) {
                        return history;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Every live entry in state 1 goes back to its saved level.
     */
    private void resetConnectedStates() {
        synchronized (this.deviceInfoList) {
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                if (pi.type == 1) {
                    pi.type = pi.getLevel();
                }
            }
        }
    }

    /**
     * Picks the enabled state-3 entry with the largest lastSeen. The strict comparison keeps the
     * earlier entry on ties: lastSeen values 100, 300 and 300 pick index 1. Returns null when none
     * qualifies.
     */
    private DeviceInfo findAutoReconnectCandidate() {
        DeviceInfo target = null;
        synchronized (this.deviceInfoList) {
            for (int i = 0; i < this.deviceInfoList.size(); i++) {
                DeviceInfo pi = (DeviceInfo) this.deviceInfoList.get(i);
                if (pi.enabled && pi.type == 3 && (target == null || pi.lastSeen > target.lastSeen)) {
                    target = pi;
                }
            }
        }
        return target;
    }
}
