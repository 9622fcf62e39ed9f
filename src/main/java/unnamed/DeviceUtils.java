package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

import java.lang.reflect.Method;

/**
 * Static helpers of the service: radio state (Wi-Fi, hotspot, Bluetooth, airplane mode) and the
 * settings kept in the service's preferences (device name, network type 0 Wi-Fi / 1 Bluetooth,
 * on/off state, the setup tip flag, the peer's paired info).
 */
public class DeviceUtils {
	private static final String PREFS = "screenshare_service";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * True while the setup tip may still be shown; the tip's check box stores false.
	 */
	public static boolean getShowSetupTip(Context context) {
		return prefs(context).getBoolean("show_setup_tip", true);
	}

	public static void saveShowSetupTip(Context context, boolean show) {
		prefs(context).edit().putBoolean("show_setup_tip", show).commit();
	}

	public static String getDeviceName(Context context) {
		return prefs(context).getString("device_name", null);
	}

	public static void saveDeviceName(Context context, String name) {
		prefs(context).edit().putString("device_name", name).commit();
	}

	/**
	 * The chosen network type: 0 Wi-Fi (the default), 1 Bluetooth.
	 */
	public static int getDeviceType(Context context) {
		return prefs(context).getInt("network_type", 0);
	}

	public static void saveDeviceType(Context context, int type) {
		prefs(context).edit().putInt("network_type", type).commit();
	}

	public static int getNetworkStatus(Context context) {
		return getDeviceType(context);
	}

	/**
	 * The service's on/off state; on until the user turns it off.
	 */
	public static boolean getServiceStatus(Context context) {
		return prefs(context).getBoolean("service_on", true);
	}

	public static void saveServiceStatus(Context context, boolean on) {
		prefs(context).edit().putBoolean("service_on", on).commit();
	}

	/**
	 * Stores the peer's device report; true when it differs from the one stored before.
	 */
	public static boolean savePairedInfo(Context context, String info) {
		String old = prefs(context).getString("paired_info", null);
		if (info.equals(old)) {
			return false;
		}
		return prefs(context).edit().putString("paired_info", info).commit();
	}

	public static long getLastUpdateTime() {
		return prefs(ServiceApplication.instance.app).getLong("last_update_time", 0L);
	}

	/**
	 * The code names no place the report goes to: the stored report is logged and the time of
	 * this update kept, which DailyMaintenanceTask reads.
	 */
	public static void sendDeviceInfoAsync() {
		Thread thread = new Thread("send device info") {
			@Override
			public void run() {
				Context context = ServiceApplication.instance.app;
				AppLog.info("DeviceUtils", "device info = " + prefs(context).getString("paired_info", ""));
				prefs(context).edit().putLong("last_update_time", System.currentTimeMillis()).commit();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public static boolean isWifiActive(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * The hotspot state has no public API: WifiManager.isWifiApEnabled is called by reflection,
	 * false when it can't be read.
	 */
	public static boolean isHotspotEnabled() {
		try {
			WifiManager wifiManager = (WifiManager) ServiceApplication.instance.app.getSystemService(Context.WIFI_SERVICE);
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = ServiceApplication.instance.getBluetoothAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static boolean enableBluetooth() {
		BluetoothAdapter adapter = ServiceApplication.instance.getBluetoothAdapter();
		return adapter != null && adapter.enable();
	}

	public static boolean hasBondedDevices() {
		BluetoothAdapter adapter = ServiceApplication.instance.getBluetoothAdapter();
		return adapter != null && adapter.getBondedDevices() != null && adapter.getBondedDevices().size() > 0;
	}

	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Whether the radio of the chosen network type is up: Bluetooth on, or Wi-Fi or hotspot on.
	 */
	public static boolean isNetworkActive(Context context) {
		if (getDeviceType(context) == 1) {
			return isBluetoothEnabled();
		}
		return isWifiActive(context) || isHotspotEnabled();
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static void logException(String tag, Exception e) {
		AppLog.infoWithThrowable("DeviceUtils", tag, e);
	}
}
