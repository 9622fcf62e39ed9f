package com.galvalia.screenshare.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ServiceResources;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringPair;
import unnamed.DeviceManager;
import unnamed.ScreenShareManager;
import unnamed.DeviceUtils;
import unnamed.AppSettings;
import unnamed.BluetoothInitThread;

/**
 * 屏幕共享服务进程中使用的应用辅助类。
 */
public class ServiceApplication {
	
	public final Application app;
	/**
	 * The constructor also assigns this. init builds an instance only while it is null, so later
	 * init calls keep the first mode and debug settings.
	 */
	public static ServiceApplication instance = null;

	// 应用程序前台标记
	private static int startCount = 1;
	private boolean foreground = false;
	
	public AppSettings coreManager = null;
	public boolean enabled = true;
	
	/**
	 * 蓝牙适配器由专门线程加载，getBluetoothAdapter() 返回 this.bluetoothAdapter
	 * 使用 getBluetoothAdapter() 或者 getBluetoothInfo()。
	 */
	private Object btLock = new Object();
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * This is a static setter with no lock. The adapter is stored directly on the given instance.
	 */
	public static void setBluetoothAdapter(ServiceApplication app, BluetoothAdapter adapter) {
		app.bluetoothAdapter = adapter;
	}
	private Object adapterLock = new Object();
	private boolean started = false;
	private Object stateLock = new Object();
	
	/**
	 * This writes process-wide static state in ServiceConfig, so it affects every user of
	 * ServiceConfig in this process.
	 */
	private ServiceApplication(Application app, boolean isWifiMode, boolean debug) {
		this.app = app;
		
		instance = this;
		
		ServiceConfig.debug = debug;
		
		ServiceConfig.setWifiMode(isWifiMode);
		ServiceConfig.setPackagePrefix(app.getPackageName());
		
		HelperInstance.toastContext = app;
		coreManager = new AppSettings(app);
		HelperInstance.coreManager = coreManager;
		coreManager.start();
	}
	
	/**
	 * Process-wide holders: the context ServiceResources reads its texts through, and the core
	 * manager.
	 */
	public static class HelperInstance {
		public static Context toastContext = null;
		public static AppSettings coreManager = null;
	}
	
	/**
	 * 服务是否可以继续执行（当前是否为服务进程）
	 */
	public static boolean init(Application app, boolean isWifiMode, boolean debug) {
		// Outside the service process this returns false, and as a side effect it has already
		// started ScreenShareService.
		if (!isInServiceProcess(app)) {
			return false;
		}
		
		if (instance == null) {
			instance = new ServiceApplication(app, isWifiMode, debug);
		}
		return true;
	}
	
	/**
	 * 判断当前是否为屏幕共享服务进程，不是则启动 ScreenShareService
	 */
	private static boolean isInServiceProcess(Context context) {
		if (context == null) {
			Log.e("ServiceApplication", "isInServiceProcess, context is null");
			return false;
		}
		String processName = getProcessName(context);
		Log.i("ServiceApplication", "isInServiceProcess, processName = " + processName);
		// A null or empty name means our pid was not in the running list. It is treated as another
		// process, so the service is still started.
		if (TextUtils.isEmpty(processName) || !processName.endsWith(":remoteScreenShareService")) {
			context.startService(new Intent(context, ScreenShareService.class));
			return false;
		}
		return true;
	}

	/**
	 * remoteServiceName 为空或过短时返回 10000，否则返回主版本号之差。
	 * 有效值：5.2.7,0.9.9,3.0.0,1.2.3
	 * 当前是2.1.0，目标是1.9.9，则返回1，当前版本高。
	 */
	public int compareVersion(String remoteServiceName) {	
		// Only the length is checked. The first 13 characters are dropped whatever they are. For
		// example, remote "ScreenShare V2.1.0" gives major 2 and local "3.0.5" gives major 3, so
		// the result is 1.
		if (TextUtils.isEmpty(remoteServiceName) || remoteServiceName.length() < "ScreenShare V".length()) {
			return 10000;
		}
		String remoteVersion = remoteServiceName.substring("ScreenShare V".length());
		Log.i("ServiceApplication", "isVersionCompatible, remoteVersion = " + remoteVersion);
		String myVersion = getVersion();
		Log.i("ServiceApplication", "isVersionCompatible, myVersion = " + myVersion);
		
		int myMajorVersion = parseMajorVersion(myVersion);
		int remoteMajorVersion = parseMajorVersion(remoteVersion);
		return myMajorVersion - remoteMajorVersion;
	}
	
	private int parseMajorVersion(String version) {
		// A version without a dot, such as "3", or with a non-numeric first part, yields -1.
		// Comparing "3.0.5" with "7" therefore returns 3 - (-1) = 4.
		String[] versionArray = version.split("\\.");
		int majorVersion = -1;
		if (versionArray.length > 1) {
			try {
				majorVersion = Integer.parseInt(versionArray[0]);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return majorVersion;
	}
	
	private static String getProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	/**
	 * packageName 为空则不做处理；pairedIntent 不为空时直接启动它，否则启动该包的启动界面
	 */
	public void startApp(String packageName, Intent pairedIntent) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		Log.i("ServiceApplication", "startApp packageName = " + packageName + ", intent = " + pairedIntent);
		
		// packageName 不为空，则尝试启动对应的应用
		try {
			// Without an intent, the package name is matched case-insensitively after trimming.
			// The first launcher activity found is started, and no match does nothing.
			if (pairedIntent == null) {
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				PackageManager pManager = app.getPackageManager();
				List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
				
				String className;
				for (ResolveInfo ri : apps) {
					String appName = ri.activityInfo.packageName;
					
					if (appName.equalsIgnoreCase(packageName.trim())) {
						className = ri.activityInfo.name;
						ComponentName cn = new ComponentName(packageName.trim(), className);
						// NEW_TASK is required because the activity is started from the
						// Application context, not from an Activity.
						resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						resolveIntent.setComponent(cn);
						app.startActivity(resolveIntent);
						return;
					}
				}
			} else {
				// The paired intent is started as it came. One for this app's own screens also
				// carries the app's proof, which the browser needs before it takes a page's cookies.
				// Any launch failure is caught and only printed.
				ComponentName target = pairedIntent.getComponent();
				if (target != null && app.getPackageName().equals(target.getPackageName())) {
					pairedIntent.putExtra("sender", PendingIntent.getBroadcast(app, 0, new Intent(), 0));
				}
				app.startActivity(pairedIntent);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	public void showInstallDialog(String tipMessage, String libUrl) {
		Intent intent = new Intent("com.galvalia.readmate.installdialog.ACTION");
		// Unlike startApp, nothing here catches a failure, so a missing receiver activity throws
		// to the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tipMessage", tipMessage);
		intent.putExtra("downloadUrl", libUrl);
		app.startActivity(intent);
	}
	
	/**
	 * 设置应用是否处于前台
	 */
	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}
	
	public boolean isScreenOn() {
		boolean screenOn = false;
		try {
			PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
			// This returns false when the PowerManager call throws.
			screenOn = pm.isScreenOn();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return screenOn;
	}
	
	/**
	 * 如果蓝牙没有打开，并且参数 true，如果可以打开，则打开，然后读取名称和地址，然后关闭。
	 *
	 * @param available true, if the bluetooth is not on, open it for a while,
	 *        get the detail, next close it.
	 *        false, return null if the bluetooth is not on.
	 * @return StringPair, the first string is name. the second string is address
	 */
	public StringPair getBluetoothInfo(boolean available) {
		BluetoothAdapter adapter = getBluetoothAdapter();
		if (adapter == null) {
			Log.i("BluetoothSocket", "getBluetoothInfo, BT Adapter is null");
			return null;
		}

		StringPair btInfo = new StringPair();

		if (adapter.isEnabled()) {
			btInfo.first = adapter.getName();
			btInfo.second = adapter.getAddress();
		} else if (available) {
			// If serviceName is set or enable() is refused, this falls through and returns a
			// StringPair with null fields, not null.
			if (DeviceManager.getInstance().serviceName == null && adapter.enable()) {
				int count = 0;
				// Polls at 500 ms at most 20 times, about 10 s, before giving up. An interrupt is
				// printed and polling continues.
				while (!adapter.isEnabled()) {
					count ++;
					if (count > 20) {
						break;
					}
					
					Log.i("BluetoothSocket", "getBluetoothInfo: waiting disable, count = " + count + "");
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!adapter.isEnabled()) {
					return null;
				}
				btInfo.first = adapter.getName();
				btInfo.second = adapter.getAddress();
				
				// Bluetooth was switched on by this call, so it is switched off again after
				// reading.
				adapter.disable();
			}
		} else {
			return null;
		}

		return btInfo;
	}
	
	/**
	 * 网络类型为 0 时返回 true；为 1 时返回是否为 WiFi 模式
	 */
	public boolean isModeEnabled() {
		boolean isEnabled = false;
		int mode = ScreenShareManager.getInstance().getNetworkType();
		// Type 0 enables every mode. Type 1 is enabled only in Wi-Fi mode, the opposite of
		// isPolicyPermitted. Any other type gives false.
		if (mode == 0) {
			isEnabled = true;
		} else if (mode == 1) {
			isEnabled = ServiceConfig.isWifiMode();
		}
		return isEnabled;
	}
	
	public boolean isPolicyPermitted() {
		boolean isPermitted = false;
		int mode = ScreenShareManager.getInstance().getNetworkType();
		if (mode == 0) {
			isPermitted = true;
		} else if (mode == 1) {
			isPermitted = !ServiceConfig.isWifiMode();
		}
		return isPermitted;
	}
	
	public String getDeviceId() {
		WifiManager wifiMgr = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		String deviceId = info.getMacAddress();
		// Without a MAC address a new random UUID is returned on every call, so the id is not
		// stable.
		if (TextUtils.isEmpty(deviceId)) {
			return UUID.randomUUID().toString();
		}
		return deviceId;
	}
	
	/**
	 * 形如 ScreenShare V3.0.5
	 */
	public String getServiceVersionName() {
		return "ScreenShare V" + getVersion();
	}
	
	/**
	 * 应用名称 + " V" + 版本号
	 */
	public String getAppVersionString() {
		return ServiceResources.getAppName() + " V" + getVersion();
	}
	
	public String getVersion() {
		return ServiceConfig.getVersion();
	}
	
	public int getVersionCode() {
		// Stays 1 if the package lookup fails.
		int versionCode = 1;
		try {
			PackageManager pm = app.getPackageManager();
			PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return versionCode;
	}
	
	public String getSystemInfo() {
		return "Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK + ")";
	}
	
	public String getCurrentTime() {
		java.util.Date date = new java.util.Date();
		// A new formatter is built per call, using the default locale and time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(date);
	}

	public String getServiceStatus() {
		String serviceStatus = "";
		if (coreManager != null) {
			serviceStatus = "Service (" + (ScreenShareManager.getInstance().isOn() ? "on" : "off") + ")";
		}
		return serviceStatus;
	}
	
	public String getNetworkStatus() {
		String networkAndStatus = "";
		if (coreManager != null) {
			int mode = ScreenShareManager.getInstance().getNetworkType();
			// Network type 1 is reported as Bluetooth and 0 as Wi-Fi. Any other type, or a null
			// coreManager, gives an empty string.
			if (mode == 1) {
				networkAndStatus = "Bluetooth (" + (DeviceUtils.isBluetoothEnabled() ? "on" : "off") + ")";
				
			} else if (mode == 0) {
				if (ServiceConfig.isWifiMode()) {
					if (DeviceUtils.isWifiActive(app)) {
						networkAndStatus = "Wi-Fi (on)";
					} else if (DeviceUtils.isHotspotEnabled()) {
						networkAndStatus = "Wi-Fi (Hotspot on)";
					} else {
						networkAndStatus = "Wi-Fi (off)";
					}
				} else {
					networkAndStatus = "Wi-Fi (" + (DeviceUtils.isWifiActive(app) ? "on" : "off") + ")";
				}
			}
		}
		Log.i("ServiceApplication", "getNetworkAndStatus, = " + networkAndStatus);
		return networkAndStatus;
	}

	public String getInfoJson() {
		String infoJson = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("ServiceVersion", getServiceVersionName());
			jsonObj.put("APIVersion", "2.0.0");
			// This Mode numbering (1 = Wi-Fi, 2 = Bluetooth) differs from the network type values
			// used elsewhere in this class.
			int mode = ServiceConfig.isWifiMode() ? 1 : 2;
			jsonObj.put("Mode", mode);
			infoJson = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoJson;
	}
	
	/**
	 *  Bluetooth adapter is quite slow, get it in different thread
	 *  and wait until it is ready.
	 *  
	 * @return The Bluetooth adapter
	 */
	public BluetoothAdapter getBluetoothAdapter() {
		// btLock is held for the whole wait, so concurrent callers block until the first load
		// ends. While the adapter stays null, each call starts another loader thread.
		synchronized (btLock) {
			if (bluetoothAdapter == null) {
				final boolean[] adapterReady = new boolean[1];
				// spawn a thread to get bluetooth adapter
				{
					BluetoothInitThread btInitThread = new BluetoothInitThread(this, adapterReady);
					btInitThread.setDaemon(true);
					btInitThread.setName("bt adapter");
					btInitThread.start();
				}

				// wait for the thread to finish
				synchronized (adapterReady)
				{
					// The flag is checked under the array's monitor, so a notify sent before this
					// point is not missed. An interrupt ends the wait early and may return null.
					if (!adapterReady[0]) {
						try {
							adapterReady.wait();
						} catch (InterruptedException e) {
						}
					}
				}
			}
			return bluetoothAdapter;
		}
	}
}
