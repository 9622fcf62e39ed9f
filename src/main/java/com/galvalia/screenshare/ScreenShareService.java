/*
 * Android bound service that keeps process-wide static state for a screen-sharing link, including
 * registered client callbacks, register-info maps, the peer connection, the wake lock and timers.
 * Events from the peer enter through onResult, postMessage and the notify methods. Each one either
 * posts a Message to one of two handlers or finds the client callback whose cookie carries a
 * matching package name and calls it directly. Every walk over the callback list opens a broadcast
 * under callbackLock, and findCallbackByPackage leaves that broadcast open, so its callers must
 * close it with finishBroadcast. Status queries combine the manager's state with the registered
 * callbacks to produce integer codes, which are also cached per package in resultCache.
 */
package com.galvalia.screenshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.ScreenShareStub;
import unnamed.ErrorMessages;
import unnamed.ScreenShareManager;
import unnamed.PacketHeader;
import unnamed.DeviceUtils;
import unnamed.FileTransferManager;
import unnamed.ConnectionManager;
import unnamed.ServiceStateThread;
import unnamed.CallbackNotifyThread;
import unnamed.EventHandler;
import unnamed.NetworkReceiver;
import unnamed.ConnectionInfo;
import unnamed.WakeLockReleaser;
import unnamed.RemoteApiImpl;
import unnamed.ServiceStarter;
import unnamed.ConnectionCallback;
import unnamed.MessageHandler;

public class ScreenShareService extends Service {
	private static FileTransferManager fileTransfer;
	private static String greeting = "Hi,this is ScreenShare";
	/**
	 * Maps a package name to the last status code from queryAppStatus; isReadyForSyncing can
	 * overwrite it with -2.
	 */
	private static HashMap resultCache = new HashMap();
	private static boolean active = false;
	private static int state = 0;
	/**
	 * Counts sendData calls and only feeds a log line; it wraps to 0 on the call after it reaches
	 * 1000000.
	 */
	private static int receivedDataCount = 0;
	private static int resultCode = 0;
	/**
	 * Guards every beginBroadcast/finishBroadcast pair on callbacks, because RemoteCallbackList
	 * throws IllegalStateException if a broadcast begins while another is open. Java monitors are
	 * reentrant, so helpers that take this lock can be called while it is already held.
	 */
	private static Object callbackLock = new Object();
	private static Handler dialogHandler = new MessageHandler(null);
	/**
	 * Receives postMessage codes plus 18 (disconnect), 19 (forget), 20 (turn off) and 21 (network
	 * switch) from the notify methods.
	 */
	private static Handler resultHandler = new EventHandler(null);
	/**
	 * Keyed by package name and filled from the peer's lists. Many postMessage codes clear it.
	 * Readers and writers synchronize on the map itself, not on callbackLock.
	 */
	private static TreeMap registerInfos = new TreeMap();

	private static TreeMap remoteRegisterInfos = new TreeMap();
	/**
	 * Each registered client callback is stored with a ConnectionInfo cookie, and the cookie's
	 * packageName is the key every lookup matches on.
	 */
	private static RemoteCallbackList callbacks = new RemoteCallbackList();
	private static ConnectionManager connection = null;
	private static BroadcastReceiver stateReceiver = new NetworkReceiver();

	private static Timer reconnectTimer = null;
	private static Object syncLock = new Object();
	private static Timer syncTimer = null;
	private static Object timerLock = new Object();
	public static ScreenShareManager manager = null;
	private static ConnectionCallback connectionCallback = new ConnectionCallback();
	private static IntentFilter intentFilter = null;
	private static PowerManager.WakeLock wakeLock = null;
	private static Object wakeLockMonitor = new Object();
	private static WakeLockReleaser wakeLockReleaser = null;
	private static int timeout = 4000;
	/**
	 * Refreshed by createWakeLock each time its condition passes.
	 */
	private static long lastActivityTime = System.currentTimeMillis();
	private static Object sendLock = new Object();
	private static boolean initialized = false;
	private static Object dialogLock = new Object();
	/**
	 * Handed to every binding client by onBind.
	 */
	private ScreenShareStub binder = new RemoteApiImpl(this, null);

	public static DeviceInfo getCurrentDevice() {
		return fetchCurrentDevice();
	}

	public static FileTransferManager getFileTransfer() {
		return fileTransfer;
	}

	public static void refreshRegisterInfos() {
		updateAllRegisterInfos();
	}

	public static Object getSyncLock() {
		return syncLock;
	}

	public static TreeMap getRegisterInfos() {
		return registerInfos;
	}

	public static HashMap getResultCache() {
		return resultCache;
	}

	public static int getState() {
		return state;
	}

	public static int getResultCode() {
		return resultCode;
	}

	public static ConnectionCallback getConnectionCallback() {
		return connectionCallback;
	}

	public static String getGreeting() {
		return greeting;
	}

	public static Timer getSyncTimer() {
		return syncTimer;
	}

	public static Timer getReconnectTimer() {
		return reconnectTimer;
	}

	public static IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public static BroadcastReceiver getStateReceiver() {
		return stateReceiver;
	}

	public static WakeLockReleaser getWakeLockReleaser() {
		return wakeLockReleaser;
	}

	public static PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public static int getTimeout() {
		return timeout;
	}

	public static Object getWakeLockMonitor() {
		return wakeLockMonitor;
	}

	public static Object getDialogLock() {
		return dialogLock;
	}

	/**
	 * Serializes packageName, remotePackageName and info from every non-null cookie into a JSON
	 * array and sends it to the peer. An entry whose put throws is skipped. Two registered clients
	 * produce a two-element array, and with none the peer receives "[]". The connection must
	 * already be set.
	 */
	private static void updateAllRegisterInfos() {

		synchronized (callbackLock) {
			JSONArray array = new JSONArray();
			int N = callbacks.beginBroadcast();
			for (int j = 0; j < N; j++) {
				ConnectionInfo info = (ConnectionInfo) callbacks
						.getBroadcastCookie(j);
				if (info != null) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("packageName", info.packageName);
						obj.put("remotePackageName", info.remotePackageName);
						obj.put("info", info.info);
						array.put(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Closes the broadcast opened above before the peer is contacted; the lock is still
			// held, so no other walk can start in between.
			callbacks.finishBroadcast();
			AppLog.info("ScreenShareService",
					"regisgerInfo, updateAllRegisterInfos, jsonArray = "
							+ array.toString());
			connection.sendRegisterInfos(array.toString());
		}
	}

	/**
	 * Returns null when isConnected is false or the manager throws.
	 */
	private static DeviceInfo fetchCurrentDevice() {
		try {
			if (isConnected()) {
				return manager.getCurrentDeviceInfo();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	private static void startSyncThread() {
		CallbackNotifyThread syncThread = new CallbackNotifyThread();
		syncThread.start();
	}

	/**
	 * Non-opaque drawables get ARGB_8888 so their alpha survives, while opaque ones use RGB_565 at
	 * half the bytes per pixel. The bitmap takes the drawable's intrinsic size, so both dimensions
	 * must be positive, because createBitmap rejects zero or negative sizes.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap.Config config;
		Bitmap bitmap;
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (drawable.getOpacity() != PixelFormat.OPAQUE)
			config = Bitmap.Config.ARGB_8888;
		else
			config = Bitmap.Config.RGB_565;
		bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Matches broadcast items by equals and returns the cookie of the first match, or null. Unlike
	 * findCallbackByPackage, it closes its own broadcast.
	 */
	public static ConnectionInfo findRegisterInfo(
			ScreenShareServiceCallback target) {
		synchronized (callbackLock){
			ConnectionInfo retCookie = null;
			ScreenShareServiceCallback callback = null;
			int N = callbacks.beginBroadcast();
			for (int i = 0; i < N; i++) {
				callback = (ScreenShareServiceCallback) callbacks.getBroadcastItem(i);
				if (callback != null
						&& callback.equals(target)) {
					retCookie = (ConnectionInfo) callbacks
							.getBroadcastCookie(i);
					break;
				}
			}
			callbacks.finishBroadcast();
			return retCookie;
		}

}

	public static String getEventName(int event) {
		return lookupEventName(event);
	}

	public static void dispatchStateChange(int prevState, int desiredState,
			int eventData, String name) {
		broadcastStateChange(prevState, desiredState, eventData, name);

	}

	public static void sendResultMessage(int what, Object obj) {
		postMessage(what, obj, null);
	}

	/**
	 * Unknown codes are dropped silently.
	 */
	public static void postMessage(int what, Object obj, Object remoteAddress) {
		switch (what) {
		case 16:
		case 10:
		case 17:
		case 4:
		case 5:
		case 9:
		case 6:
		case 12:
		case 8:
		case 13:
		case 7:
		case 14:
		case 11: {
			// Every code in this group discards the peer's register infos before the handler sees
			// the event.
			synchronized (registerInfos) {
				registerInfos.clear();
			}
			Message message = new Message();
			message.what = what;
			if (obj != null)
				message.obj = obj;
			resultHandler.sendMessage(message);
			break;
		}
		case 1:
			String address = "";
			if (remoteAddress != null && remoteAddress instanceof String) {
				address = (String) remoteAddress;
			}

			Message message = new Message();
			message.what = what;
			Bundle data = new Bundle();
			if (obj.equals("false") == true)
				data.putBoolean("failed", true);
			else
				data.putBoolean("failed", false);
			data.putString("remoteAddress", address);
			message.setData(data);
			resultHandler.sendMessage(message);
			break;

		default:
			break;
		}
	}

	/**
	 * Routes a result id from the peer: 100 reports a file receive error, 101 and 102 update
	 * registerInfos, and 103 stores pairing data. Id 300 raises a dialog only while sharing is
	 * flagged. Any other id is just logged.
	 */
	public static void onResult(int id, String result) {
		switch (id) {
		case 103:
			AppLog.info("ScreenShareService",
					"onResult, received PairedInfo = " + result);
			if (TextUtils.isEmpty(result) == false) {
				String networkStatus = ServiceApplication.instance
						.getNetworkStatus();
				if (networkStatus == null) {
					networkStatus = "";
				}

				// The placeholder is replaced with the current network status, or with "" when
				// that is null, before saving. Device info is sent only if the save reports
				// success.
				result = result.replace("{NETWORK_AND_STATUS}", networkStatus);
				if (DeviceUtils.savePairedInfo(ServiceApplication.instance.app,
						result)) {
					DeviceUtils.sendDeviceInfoAsync();
				}
			}
			break;
		case 102:
			onResultUnregisterCallback(result);
			break;
		case 101:
			onResultRegisterCallback(result);
			break;
		case 100:
			fileTransfer.onRemoteFileReceiveError(result);
			break;
		case 300:
			if (ServiceConfig.isSharingFlag()) {
				Message msg = new Message();
				msg.what = 1;
				dialogHandler.sendMessage(msg);
			}
			break;
		default:
			AppLog.info(
					"ScreenShareService",
					new StringBuilder()
							.append("onResult, received unexpected result, id = ")
							.append(id).append(", result = ").append(result)
							.toString());
		}
	}

	/**
	 * Opens MainActivity with DialogControlCommand 1 and the host's name and address. It always
	 * launches when another connection exists; otherwise it launches only if no confirm dialog is
	 * already showing. hostDeviceInfo must be non-null.
	 */
	public static void showConfirmDialog(DeviceInfo hostDeviceInfo,
			boolean isAlreadyConnectedToOthers) {
		boolean isConfirmDialogShowing = isConfirmDialogShowing();
		AppLog.info("ScreenShareService", new StringBuilder()
				.append("showConfirmDialog, isConfirmDialogShowing = ")
				.append(isConfirmDialogShowing).toString());
		Intent intent = new Intent();
		intent.setClass(ServiceApplication.instance.app, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("DialogControlCommand", 1);
		intent.putExtra("deviceName", hostDeviceInfo.name);
		intent.putExtra("deviceId", hostDeviceInfo.address);
		if (isAlreadyConnectedToOthers) {
			intent.putExtra("isConnectedOther", isAlreadyConnectedToOthers);
			AppLog.error("ScreenShareService",
					"showConfirmDialog, do, isAlreadyConnectedToOthers");
			ServiceApplication.instance.app.startActivity(intent);
		} else if (!isConfirmDialogShowing) {
			AppLog.error("ScreenShareService",
					"showConfirmDialog, do, Not connected");
			ServiceApplication.instance.app.startActivity(intent);
		}
	}

	/**
	 * Launches an Intent received from the peer. The startup extra picks the kind: 1 is an
	 * activity, 3 a service and 2 a broadcast, and any other value launches nothing. Every
	 * exception is logged and swallowed.
	 */
	public static void onSendRemoteIntent(Intent intent) {
		if (intent == null) {
			AppLog.info("ScreenShareService",
					"onSendRemoteIntent received null Intent");
		} else {
			try {
				int startup = intent.getIntExtra("startup", 0);
				AppLog.info(
						"ScreenShareService",
						new StringBuilder()
								.append("onSendRemoteIntent received Intent, startup = ")
								.append(startup).toString());
				// Clearing both grant flags means the forwarded intent carries no URI read or
				// write grant from this app.
				intent.setFlags(intent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				// The check runs after the flags are stripped, so it sees the intent exactly as it
				// will be launched.
				if (reachesPrivateComponent(intent, startup)) {
					AppLog.info("ScreenShareService",
							"onSendRemoteIntent, intent targets a non-exported component, ignored");
					return;
				}
				switch (startup) {
				case 1:
					ServiceApplication.instance.app.startActivity(intent);
					break;
				case 3:
					ServiceApplication.instance.app.startService(intent);
					break;
				case 2:
					ServiceApplication.instance.app.sendBroadcast(intent);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Returns true at once when the intent's package or explicit component names this app.
	 * Otherwise it resolves the intent for the given startup kind and returns true if any target
	 * in this app is not exported. Services resolve into serviceInfo; activities and receivers
	 * resolve into activityInfo. An unknown startup value returns false.
	 */
	private static boolean reachesPrivateComponent(Intent intent, int startup) {
		String own = ServiceApplication.instance.app.getPackageName();
		ComponentName cn = intent.getComponent();
		if (own.equals(intent.getPackage())
				|| (cn != null && own.equals(cn.getPackageName()))) {
			return true;
		}
		PackageManager pm = ServiceApplication.instance.app.getPackageManager();
		List<ResolveInfo> targets;
		if (startup == 1)
			targets = pm.queryIntentActivities(intent, 0);
		else if (startup == 3)
			targets = pm.queryIntentServices(intent, 0);
		else if (startup == 2)
			targets = pm.queryBroadcastReceivers(intent, 0);
		else
			return false;
		if (targets != null) {
			for (ResolveInfo ri : targets) {
				ComponentInfo ci = ri.activityInfo != null ? ri.activityInfo
						: ri.serviceInfo;
				if (ci != null && own.equals(ci.packageName) && !ci.exported) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setIntentFilter(IntentFilter intentFilter) {
		ScreenShareService.intentFilter = intentFilter;
	}

	public static void setWakeLock(PowerManager.WakeLock wakeLock) {
		ScreenShareService.wakeLock = wakeLock;
	}

	public static void sendFile(PacketHeader header) {
		fileTransfer.onMessage(header);
	}

	public static void setFileTransfer(FileTransferManager fileTransfer) {
		ScreenShareService.fileTransfer = fileTransfer;
	}

	public static void setConnection(ConnectionManager connection) {
		ScreenShareService.connection = connection;
	}

	public static void setWakeLockReleaser(WakeLockReleaser wakeLockReleaser) {
		ScreenShareService.wakeLockReleaser = wakeLockReleaser;
	}

	/**
	 * Merges the peer's JSON array into registerInfos without clearing it first, so an entry
	 * replaces only the one with the same packageName. An element missing any of the three string
	 * keys is skipped, and the others are kept. A string that is not a JSON array is logged and
	 * changes nothing.
	 */
	public static void onSendRegisterInfos(String content) {
		try {
			synchronized (registerInfos) {
				AppLog.info("ScreenShareService",
						new StringBuilder()
								.append("regisgerInfo, onSendRegisterInfos, content = ")
								.append(content).toString());
				JSONArray jsonArray = new JSONArray(content);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject job = (JSONObject) jsonArray.get(i);
						String key = job.getString("packageName");
						String remotePackageName = job
								.getString("remotePackageName");
						String value = job.getString("info");
						ConnectionInfo ri = new ConnectionInfo(key,
								remotePackageName, value, null);
						registerInfos.put(key, ri);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always forces the wake lock first. Result 0 activates the app locally, and result 10 is
	 * reported to the client as 11. The client hears the outcome through onError with method
	 * "enableAppConnection".
	 */
	public static void onEnableAppConnectionResp(String address, int result) {
		createWakeLock(true);
		if (result == 0) {
			enableLocalApp(address);
			AppLog.info("ScreenShareService",
					"onEnableAppConnectionResp(); go into createWakeLock");
		} else {
			if (result == 10)
				result = 11;
		}
		notifyAppCallback(address, "enableAppConnection", result, null);
	}

	/**
	 * On result 0 it deactivates the app locally and starts the sync thread. It then tells the
	 * client and reports the result to the peer.
	 */
	public static void onDisableAppConnection(String appName,
			String address) {
		try {
			int result = checkEnable(address, appName);
			if (result == 0) {
				removeLocalApp(address);
				startSyncThread();
			}
			notifyAppCallback(address, "disableAppConnection", result, null);
			connection.sendDisableResult(appName, result, " not installed");
		} catch (RemoteException e) {
			e.printStackTrace(System.err);
		}

	}

	/**
	 * Only id is used; it cancels this app's notification posted under that id.
	 */
	public static void cancelNotification(String address, String name, int id) {
		NotificationManager notifyMgr = (NotificationManager) ServiceApplication.instance.app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancel(id);
	}

	/**
	 * Builds a notification with a custom content view. If any of the five resource lookups
	 * returns -1, it only logs the ids and posts nothing. A null iconBitmap falls back to the icon
	 * of the package named by address, and if that package is missing the icon is left unset. An
	 * empty contentText falls back to tickerText. packageType 0, 1 or 2 picks an activity,
	 * broadcast or service PendingIntent; any other value leaves contentIntent unset.
	 */
	public static void showRemoteNotification(String appName, String address,
			int notificationId, Bitmap iconBitmap, String tickerText,
			String contentText, int defaults, int packageType, int requestCode,
			Intent intentService, int flags) {
		AppLog.debug("ScreenShareService", "onShowRemoteNotification, start");
		long when = System.currentTimeMillis();
		Notification notification = new Notification(ServiceResources.getAppNotificationIconId(),
				tickerText, when);
		notification.defaults = defaults;
		// Layout and view ids are looked up in com.android.internal.R
		int layoutResId = getResourceId("layout", "status_bar_latest_event_content");
		int iconId = getResourceId("id", "icon");
		int titleId = getResourceId("id", "title");
		int textId = getResourceId("id", "text");
		int rightTimeId = getResourceId("id", "time");
		if (layoutResId != -1 && iconId != -1 && titleId != -1
				&& textId != -1 && rightTimeId != -1) {
			notification.contentView = new RemoteViews(
					ServiceApplication.instance.app.getPackageName(),
					layoutResId);
			if (iconBitmap == null) {
				try {
					iconBitmap = drawableToBitmap(ServiceApplication.instance.app
							.getPackageManager().getApplicationIcon(
									address));
					notification.contentView.setImageViewBitmap(iconId,
							iconBitmap);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				notification.contentView.setImageViewBitmap(iconId,
						iconBitmap);
			}

			notification.contentView.setTextViewText(titleId, tickerText);
			if (!TextUtils.isEmpty(contentText))
				notification.contentView.setTextViewText(textId,
						contentText);
			else {
				notification.contentView.setTextViewText(textId, tickerText);
			}

			try {
				notification.contentView
						.setViewVisibility(rightTimeId, View.VISIBLE);
				// setLong stores a call to setTime by name, which runs on the time view when the
				// views are applied.
				notification.contentView.setLong(rightTimeId, "setTime",
						when);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			switch (packageType) {
			case 0:
				notification.contentIntent = PendingIntent.getActivity(
						ServiceApplication.instance.app, requestCode, intentService,
						flags);
				break;
			case 1:
				notification.contentIntent = PendingIntent.getBroadcast(
						ServiceApplication.instance.app, requestCode, intentService,
						flags);
				break;
			case 2:
				notification.contentIntent = PendingIntent.getService(
						ServiceApplication.instance.app, requestCode, intentService,
						flags);
				break;
			}
			// FLAG_AUTO_CANCEL makes a tap on the notification also remove it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			NotificationManager mNotificationMgr = (NotificationManager) ServiceApplication.instance.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationMgr.notify(notificationId, notification);
			AppLog.debug("ScreenShareService",
					"onShowRemoteNotification, end");
		} else {
			AppLog.info("ScreenShareService",
					new StringBuilder()
							.append("onShowRemoteNotification; layoutId =")
							.append(layoutResId).append(";iconId=")
							.append(iconId).append(";titleId=")
							.append(titleId).append(";textId=")
							.append(textId).append(";timeId=")
							.append(rightTimeId).toString());
		}
	}

	/**
	 * The callback is found by case-insensitive package name, and its onError receives the method,
	 * result and details. finishBroadcast is required even when no callback matched, because
	 * findCallbackByPackage leaves its broadcast open in every case.
	 */
	public static void notifyAppCallback(String address, String method,
			int result, String details) {
		synchronized (callbackLock) {
			ScreenShareServiceCallback callback = findCallbackByPackage(address);
			if (callback != null) {
				try {
					callback.onError(method, result, details);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			callbacks.finishBroadcast();
		}
	}

	public static void onEnableAppConnection(String appName, String address,
			Intent remoteConnIntent, String tipMessage,
			String downloadUrl) {
		try {
			createWakeLock(true);
			int result = checkEnable(address, appName);
			AppLog.info("ScreenShareService", new StringBuilder()
					.append("onEnableAppConnection result = ").append(result)
					.toString());
			if (result == 3) {
				if (!tipMessage.equals(""))
					ServiceApplication.instance.showInstallDialog(tipMessage,
							downloadUrl);
			} else if (result == 0) {
				AppLog.info(
						"ScreenShareService",
						new StringBuilder()
								.append("onEnableAppConnection, enableLocal = ")
								.append(enableLocalApp(address)).toString());
				notifyAppCallback(address, "enableAppConnection", result, null);
				if (remoteConnIntent != null)
					ServiceApplication.instance.startApp(address, remoteConnIntent);
			} else if (result == 4) {
				ServiceApplication.instance.startApp(address, remoteConnIntent);
			}
			connection.sendEnableResult(appName, result, " not installed");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Same lookup and closing rule as notifyAppCallback, but it delivers through onMessage.
	 */
	public static void notifyAppCallbackPair(String address, String method,
			String name, int event) {
		synchronized (callbackLock) {
			ScreenShareServiceCallback callback = findCallbackByPackage(address);
			if (callback != null) {
				try {
					callback.onMessage(method, name, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			callbacks.finishBroadcast();
		}
	}

	/**
	 * Same lookup and closing rule, delivering name, data and event through onEvent; method is not
	 * passed on.
	 */
	public static void notifyAppCallbackData(String address, String method,
			String name, String data, int event) {
		synchronized (callbackLock) {
			ScreenShareServiceCallback callback = findCallbackByPackage(address);
			if (callback != null) {
				try {
					callback.onEvent(name, data, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			callbacks.finishBroadcast();
		}
	}

	/**
	 * Delivers raw bytes to the client registered under address. If none is registered it only
	 * logs. Either way the broadcast is closed.
	 */
	public static void sendData(final String address, final byte[] data) {
		synchronized (callbackLock) {
			if (receivedDataCount < 1000000)
				receivedDataCount++;
			else
				receivedDataCount = 0;
			AppLog.info("ScreenShareService",
					new StringBuilder()
							.append("sendData, testReceivedDataCount = ")
							.append(receivedDataCount).toString());
			ScreenShareServiceCallback callback = findCallbackByPackage(address);
			if (callback != null) {
				try {
					callback.onData(data);
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}

			} else {
				AppLog.info("ScreenShareService",
						"callback is null, cannot send received data to application");
			}
			callbacks.finishBroadcast();
		}
	}

	public static void setSyncTimer(Timer syncTimer) {
		ScreenShareService.syncTimer = syncTimer;
	}

	/**
	 * Without a connection no state thread is started.
	 */
	public static void startUpdateThread(boolean once) {
		if (connection != null) {
			ServiceStateThread serviceStateUpdater = new ServiceStateThread(
					once);
			serviceStateUpdater.start();
		}
	}

	/**
	 * Synchronized on the class, so concurrent calls reach the manager one at a time.
	 */
	public static synchronized void setRemoteEnabled(boolean enabled,
			String address) {
		if (manager != null)
			try {
				manager.setWaitingConfirm(enabled, address);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static boolean isConnectionReady() {
		return connection != null && connection.isReady();
	}

	/**
	 * Static bridge to the private instance method so holders of the service object can unregister
	 * a client.
	 */
	public static boolean unregisterCallbackForService(
			ScreenShareService screenShareService,
			ScreenShareServiceCallback screenShareServiceCallback) {
		return screenShareService
				.unregisterCallbackInternal(screenShareServiceCallback);
	}

	/**
	 * Asks the client registered under packageName for a path by key. The path is returned only
	 * when it is non-empty and names an existing file; otherwise the result is null.
	 */
	public static String queryFilePath(String packageName, String key) {
		synchronized (callbackLock) {
			String result = null;
			ScreenShareServiceCallback callback = findCallbackByPackage(packageName);
			if (callback != null) {
				try {
					result = callback.getCallbackInfo(key);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			callbacks.finishBroadcast();
			if (TextUtils.isEmpty(result) == false && new File(result).exists()) {
				return result;
			} else {
				return null;
			}
		}

	}

	public static void notifyDisconnect() {
		Message msg = new Message();
		msg.what = 18;
		resultHandler.sendMessage(msg);
	}

	public static void setState(int state) {
		ScreenShareService.state = state;
	}

	/**
	 * Does nothing but log when the state is unchanged. On a move into state 3 while network
	 * status is 0, file transfer is restarted with stop then start before any client hears of it.
	 * Every non-null callback then gets onProgress, and one that throws does not stop the rest.
	 */
	private static void broadcastStateChange(int prevState, int desiredState,
			int eventData, String name) {
		if (prevState != desiredState) {
			if (getNetworkStatus() == 0 && desiredState == 3) {
				AppLog.info("ScreenShareService", "Reset FTFileTransfer");
				fileTransfer.stop();
				fileTransfer.start();
			}
			synchronized (callbackLock) {
				int N = callbacks.beginBroadcast();
				for (int i = 0; i < N; i++) {
					ScreenShareServiceCallback broadcastItem = (ScreenShareServiceCallback) callbacks
							.getBroadcastItem(i);
					if (broadcastItem != null) {
						try {
							broadcastItem.onProgress(prevState, desiredState,
									eventData, name);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				callbacks.finishBroadcast();
			}
		} else {
			AppLog.info("ScreenShareService", "State does not changed");
		}
	}

	/**
	 * Unlike onDisableAppConnection, this neither starts the sync thread nor reports to the peer.
	 */
	public static void disableAppConnection(String address, int result) {
		if (result == 0) {
			removeLocalApp(address);
		}
		notifyAppCallback(address, "disableAppConnection", result, null);
	}

	public static void setReconnectTimer(Timer reconnectTimer) {
		ScreenShareService.reconnectTimer = reconnectTimer;
	}

	/**
	 * With enforce false, the lock is taken only when service state is 3 and an app is active. If
	 * the manager is null, that check throws and is caught, so nothing happens. When the condition
	 * passes, lastActivityTime is refreshed. The lock is created and acquired only while wakeLock
	 * is null, and the monitor ensures that concurrent callers create at most one.
	 */
	public static void createWakeLock(boolean enforce) {
		AppLog.info("ScreenShareService", "createWakeLock enter");
		try {
			// The || short-circuits, so with enforce true the manager is never queried.
			if (enforce || (manager.getServiceState() == 3 && manager.hasActiveApp())) {
				lastActivityTime = System.currentTimeMillis();

				synchronized (wakeLockMonitor) {
					if (wakeLock == null) {
						AppLog.info("ScreenShareService", "createWakeLock do");
						PowerManager powerMgr = (PowerManager) ServiceApplication.instance.app
								.getSystemService("power");
						wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"ScreenShare_ServiceWakeLock_By_ExampleVendor");
						wakeLock.acquire();
					}
				}
			}

			AppLog.info("ScreenShareService", "createWakeLock leave");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Returns false only when no connection is set.
	 */
	public static boolean sendResult(int id, String result) {
		boolean sent = true;
		if (connection != null) {
			connection.sendResult(id, result);
			sent = true;
		} else {
			AppLog.info("ScreenShareService",
					"sendResult, mConnection = null, can't send result");
			sent = false;
		}
		return sent;
	}

	public static boolean sendFilePackage(PacketHeader header) {
		boolean sent;
		if (connection != null) {
			connection.sendFilePackage(header);
			sent = true;
		} else {
			AppLog.info("ScreenShareService",
					"sendFilePackage, mConnection = null, can't send Package");
			sent = false;
		}
		return sent;
	}

	/**
	 * Returns false when the manager is null or throws; a throw is logged against the address.
	 */
	public static boolean isWaitingConfirm(String address) {
		if (manager != null) {
			try {
				AppLog.info("ScreenShareService", "iswaitingConfrim address = "
						+ address);
				boolean waiting = manager.isWaitingConfirm(address);
				AppLog.info("ScreenShareService", "isWaitingConfirm = "
						+ waiting);
				return waiting;
			} catch (Exception e) {
				DeviceUtils.logException(address, e);
			}
		}
		AppLog.info("ScreenShareService", "getWaitingConfirm failed return false");
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The starter is obtained before the service enters the foreground state.
		ServiceStarter.getInstance(this);
		// Runs as a foreground service under notification id 1000002 until onDestroy removes it.
		startForeground(1000002, new Notification(0, null, System.currentTimeMillis()));
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * Returns false only for a null callback; an unknown callback still returns true. The cookie
	 * must be read before unregister, because afterwards the callback is no longer in the list.
	 * The peer then gets the updated register list. A found cookie also has its app deactivated
	 * and its remote info removed, which sends result 102. The manager must be set when a cookie
	 * is found.
	 */
	private boolean unregisterCallbackInternal(
			ScreenShareServiceCallback screenShareServiceCallback) {
		if (screenShareServiceCallback == null) {
			return false;
		}
		synchronized(callbackLock){
			AppLog.info("ScreenShareService",
					"checkApp, unRegisterCallbackInternal, enter");
			ConnectionInfo retCookie = findRegisterInfo(screenShareServiceCallback);
			callbacks.unregister(screenShareServiceCallback);
			updateAllRegisterInfos();
			if (retCookie != null) {
				AppLog.info("ScreenShareService",
						new StringBuilder()
								.append("checkApp, unRegisterCallbackInternal, json = ")
								.append(retCookie.toJson()).toString());
				manager.deactivateApp(retCookie.packageName);
				removeRemoteRegisterInfo(retCookie.packageName);
			} else {
				AppLog.info("ScreenShareService",
						"checkApp, unRegisterCallbackInternal, ri is null");
			}
		return true;
	}
}

	// Every app is currently treated as enabled.
	private static int checkEnable(String address, String packageName)
			throws RemoteException {
		return 0;
	}

	public static ScreenShareServiceCallback findCallback(String address) {
		return findCallbackByPackage(address);
	}

	public static void notifyNetworkSwitch() {
		Message msg = new Message();
		msg.what = 21;
		resultHandler.sendMessage(msg);
	}

	public static int getNetworkStatus() {
		if (manager != null)
			try {
				// Prefers the manager's network type. A missing or throwing manager falls back to
				// DeviceUtils.
				return manager.getNetworkType();
			} catch (Exception e) {
			}
		return DeviceUtils.getNetworkStatus(ServiceApplication.instance.app);
	}

	public static int checkReadyForSyncing(String address) {
		return isReadyForSyncing(address);
	}

	public static int checkAppStatus(String packageName,
			String remotePackageName) {
		return queryAppStatus(packageName, remotePackageName);
	}

	/**
	 * Returns -9999 when computeAppStatus throws RemoteException. Every result, including -9999,
	 * is cached under the package name.
	 */
	private static int queryAppStatus(String address, String remoteAddress) {

		int event = -9999;
		try {
			event = computeAppStatus(address, remoteAddress);
		} catch (RemoteException e) {
			e.printStackTrace(System.err);
		}
		resultCache.put(address, Integer.valueOf(event));

		return event;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: -3 for no manager or manager off, -5
	 * for no registered callback, -6 for a remote package mismatch (tested only when remoteAddress
	 * is non-empty), and -1 for service state 5 or 2. Otherwise the result is 1. For example, a
	 * manager that is on, a registered callback, remoteAddress "" and state 3 give 1.
	 */
	private static int computeAppStatus(String address,
			String remoteAddress) throws RemoteException {
		int event = 1;
		if ((manager == null) || !manager.isOn())
			return -3;
		if (!hasRegisteredCallback(address))
			return -5;
		if ((!TextUtils.isEmpty(remoteAddress))
				&& (!isRemotePackageNameValid(address, remoteAddress))) {
			return -6;
		}

		int status = manager.getServiceState();
		if ((status == 5) || (status == 2))
			event = -1;
		return event;
	}

	public static String getLocalDeviceId() {
		if (manager != null)
			try {
				// Returns "" when there is no manager or it throws.
				return manager.getServiceId();
			} catch (Exception e) {
			}
		return "";
	}

	/**
	 * Removes the entry keyed by packageName but deactivates the app named by remotePackageName. A
	 * JSON string that fromJson cannot read leaves everything unchanged.
	 */
	private static void onResultUnregisterCallback(String json) {
		AppLog.info("ScreenShareService",
				new StringBuilder()
						.append("onResultUnregisterCallback, json = ")
						.append(json).toString());
		ConnectionInfo ri = new ConnectionInfo();
		ri = ri.fromJson(json);
		if (ri != null) {
			synchronized (registerInfos) {
				registerInfos.remove(ri.packageName);
			}
			if (manager != null)
				manager.deactivateApp(ri.remotePackageName);
		}
	}

	/**
	 * Adds or replaces the entry keyed by the parsed packageName.
	 */
	private static void onResultRegisterCallback(String json) {
		AppLog.info("ScreenShareService",
				new StringBuilder()
						.append("onResultRegisterCallback, json = ")
						.append(json).toString());
		ConnectionInfo ri = new ConnectionInfo();
		ri = ri.fromJson(json);
		if (ri != null) {
			synchronized (registerInfos) {
				registerInfos.put(ri.packageName, ri);
			}
		}
	}

	/**
	 * True only while access is on and no link is up.
	 */
	public static boolean canConnect() {
		try {
			if ((manager != null) && manager.isOn() && !isConnected()) {
				AppLog.info("ScreenShareService", "canConnect = true");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		AppLog.info("ScreenShareService", "canConnect = false");
		return false;
	}

	/**
	 * True only when the registered cookie has a non-empty remotePackageName that equals the given
	 * name exactly, including case.
	 */
	private static boolean isRemotePackageNameValid(String packageName,
			String remotePackageName) {
		synchronized (callbackLock){
			ConnectionInfo ri = findRegisterInfoByPackage(packageName);
			AppLog.info(
					"ScreenShareService",
					new StringBuilder()
							.append("isRemotePackageNameValid, packageName = ")
							.append(packageName)
							.append(", remotePackageName = ")
							.append(remotePackageName)
							.append(", ri = ")
							.append(ri == null ? ri : ri.toJson()).toString());
			if ((ri == null) || TextUtils.isEmpty(ri.remotePackageName)
					|| (!ri.remotePackageName.equals(remotePackageName)))
				return false;
			else
				return true;
		}
	}

	/**
	 * The caller must hold callbackLock and call finishBroadcast afterwards. This method opens a
	 * broadcast and returns without closing it, whether or not a match was found. Package names
	 * are compared ignoring case.
	 */
	private static ScreenShareServiceCallback findCallbackByPackage(
			String address) {
		int N = callbacks.beginBroadcast();
		ConnectionInfo ri = null;
		for (int s = 0; s < N; s++) {
			ri = (ConnectionInfo) callbacks.getBroadcastCookie(s);
			if (ri != null) {
				if (ri.packageName != null) {
					if (ri.packageName.equalsIgnoreCase(address)) {
						return (ScreenShareServiceCallback) callbacks
								.getBroadcastItem(s);
					}
				}
			}
		}
		return null;
	}

	/**
	 * When service state is 3 but the link is down, it posts a disconnect (code 18) and returns
	 * false. It returns true only when access is on, state is 3 and the link is up. Any exception
	 * yields false.
	 */
	public static boolean isConnected() {
		try {
			if ((getAppStatus() == 3)
					&& (!connection.isConnected())) {
				notifyDisconnect();
			} else if (isAccessEnabled()
					&& (getAppStatus() == 3)
					&& connection.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isServiceConnected() {
		return connection.isConnected();
	}

	/**
	 * Returns false when there is no manager or deactivation throws.
	 */
	private static boolean removeLocalApp(String address) {
		if (manager != null) {
			try {
				return manager.deactivateApp(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * False when there is no manager or it throws.
	 */
	public static boolean isAccessEnabled() {
		try {
			if (manager != null)
				return manager.isOn();
		} catch (Exception e1) {
		}
		return false;
	}

	/**
	 * Returns false when there is no manager or activation throws.
	 */
	private static boolean enableLocalApp(String address) {
		if (manager != null) {
			try {
				return manager.activateApp(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Starts from queryAppStatus without a remote package. A result of 1 is downgraded to -2, and
	 * cached, when the manager says the app is not active. Any code other than 1 is logged with
	 * its message text.
	 */
	private static int isReadyForSyncing(String address) {
		int event = queryAppStatus(address, null);
		if ((event == 1)
&& (manager != null)) {
			try {
				if (!manager.isAppActive(address)) {
					event = -2;
					resultCache.put(address, Integer.valueOf(event));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (event != 1) {
			AppLog.info("ScreenShareService",
					new StringBuilder().append("isReadyForSyncing, ErrorCode = ")
							.append(ErrorMessages.errorMessage(event)).toString());
		}
		return event;
	}

	/**
	 * Returns the current device label for the present network status, or "" when not connected or
	 * on failure.
	 */
	public static String getCurrentDeviceInfo() {
		DeviceInfo device = null;
		try {
			device = fetchCurrentDevice();
			if (device != null)
				return device.getLabel(getNetworkStatus());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return "";
	}

	/**
	 * Skips the connection check that getCurrentDeviceInfo applies. A missing manager throws
	 * inside the try, so the result is "".
	 */
	public static String getDeviceInfoUnchecked() {
		DeviceInfo device = null;
		if (device == null) {
			try {
				device = manager.getCurrentDeviceInfo();
			} catch (Exception e1) {
				e1.printStackTrace(System.err);
			}
		}
		return device == null ? "" : device.getLabel(getNetworkStatus());
	}

	/**
	 * Closes the broadcast that findCallbackByPackage left open before returning.
	 */
	private static boolean hasRegisteredCallback(String address) {
		synchronized (callbackLock) {
			ScreenShareServiceCallback callback = findCallbackByPackage(address);
			callbacks.finishBroadcast();
			if (callback != null) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * False when there is no manager or it throws.
	 */
	public static boolean isConfirmDialogShowing() {
		if (manager != null)
			try {
				return manager.isConfirmDialogShowing();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/**
	 * Opens MainActivity with DialogControlCommand 5, which always brings up the disconnect
	 * dialog.
	 */
	public static void showRemoteDisconnectDialog() {
		Intent intent = new Intent();
		intent.setClass(ServiceApplication.instance.app, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("DialogControlCommand", 5);
		ServiceApplication.instance.app.startActivity(intent);
	}

	/**
	 * Relaunches MainActivity with command 2 only while a confirm dialog is showing.
	 */
	public static void showPendingDialog() {
		if (isConfirmDialogShowing()) {
			Intent intent = new Intent();
			intent.setClass(ServiceApplication.instance.app, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("DialogControlCommand", 2);
			ServiceApplication.instance.app.startActivity(intent);
		}
	}

	/**
	 * 0 when there is no manager or the query throws.
	 */
	public static int getAppStatus() {
		int status = 0;
		if (manager != null) {
			try {
				status = manager.getServiceState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * Non-forced form: a lock is taken only in service state 3 with an active app.
	 */
	public static void refreshWakeLock() {
		createWakeLock(false);
	}

	/**
	 * False when no connection is set.
	 */
	public static boolean isCommunicating() {
		return connection != null ? connection.isCommunicating() : false;
	}

	public static void resetConnection() {
		if (connection != null) {
			connection.reset();
		}
	}

	public static long getLastActivityTime() {
		return lastActivityTime;
	}

	public static Object getCallbackLock() {
		return callbackLock;
	}

	public static RemoteCallbackList getCallbacks() {
		return callbacks;
	}

	public static TreeMap getRemoteRegisterInfos() {
		return remoteRegisterInfos;
	}

	/** Forgets the app the peer was told of, and tells the peer (result 102). */
	public static void removeRemoteRegisterInfo(String packageName) {
		ConnectionInfo info;
		synchronized (remoteRegisterInfos) {
			info = (ConnectionInfo) remoteRegisterInfos.remove(packageName);
		}
		if (info != null) {
			sendResult(102, info.toJson());
		}
	}

	public static ConnectionManager getConnection() {
		return connection;
	}

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean isActive) {
		active = isActive;
	}

	/**
	 * Loads the nested class com.android.internal.R$type and reads the public int field with that
	 * name. For example, ("id", "icon") reads R$id.icon. Any of the listed failures gives -1,
	 * which showRemoteNotification treats as not found.
	 */
	private static int getResourceId(String type, String name) {
		try {
			Class r = Class.forName("com.android.internal.R$" + type);
			Object rr = r.newInstance();
			java.lang.reflect.Field f = r.getField(name);
			return f.getInt(rr);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Maps the event codes used by the handlers to display names; any unlisted code gives
	 * "UNKNOWN". The codes 18 to 21 are the ones the notify methods post.
	 */
	private static String lookupEventName(int event) {
		String eventName = "UNKNOWN";
		switch (event) {
		case 10:
			eventName = "RMConnection.EVENT_NETWORK_BROKEN";
			break;
		case 19:
			eventName = "RMConnection.EVENT_FORGET";
			break;
		case 5:
			eventName = "RMConnection.EVENT_SENDDATA_EXCEPTION";
			break;
		case 6:
			eventName = "RMConnection.EVENT_RECEIVEDATA_EXCEPTION";
			break;
		case 4:
			eventName = "RMConnection.EVENT_CONNECT_EXCEPTION";
			break;
		case 18:
			eventName = "RMConnection.EVENT_DISCONNECT";
			break;
		case 17:
			eventName = "RMConnection.EVENT_VERSION_NOT_MATCH";
			break;
		case 1:
			eventName = "RMConnection.EVENT_CONNECT_SUCCESS";
			break;
		case 14:
			eventName = "RMConnection.EVENT_REMOTE_SERVICE_OFF";
			break;
		case 20:
			eventName = "RMConnection.EVENT_TURNOFF";
			break;
		case 21:
			eventName = "RMConnection.EVENT_NETWORKSWITCH";
			break;
		case 16:
			eventName = "RMConnection.EVENT_NETWORK_ENABLE";
			break;
		case 15:
			eventName = "RMConnection.EVENT_REPAIRED";
			break;
		case 11:
			eventName = "RMConnection.EVENT_SENDAUTH_EXCEPTION";
			break;
		case 12:
			eventName = "RMConnection.EVENT_ALWAYS_CONNECTED";
			break;
		case 13:
			eventName = "RMConnection.EVENT_CONNECTION_FAILED";
			break;
		default:
			eventName = "UNKNOWN";
			break;
		}
		return eventName;
	}

	public static void notifyTurnOff() {
		Message msg = new Message();
		msg.what = 20;
		resultHandler.sendMessage(msg);
	}

	/**
	 * True only when a callback is registered under the package and the manager reports the app
	 * active.
	 */
	public static boolean isAppRegistered(String address) {
		ConnectionInfo info = findRegisterInfoByPackage(address);
		if ((info != null) && (manager != null)) {
			try {
				return manager.isAppActive(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static DeviceInfo getRemoteDevice(int mode, String deviceAddress) {
		if (manager != null)
			try {
				// Returns null when there is no manager or it throws.
				return manager.getConnectInfo(mode, deviceAddress);
			} catch (Exception e) {
			}
		return null;
	}

	/**
	 * Resets retCookie after each miss, so a non-matching last cookie is never returned. The loop
	 * leaves retCookie holding the first case-insensitive match, and the broadcast is closed
	 * before returning.
	 */
	public static ConnectionInfo findRegisterInfoByPackage(String packageName) {
		synchronized (callbackLock) {
			ConnectionInfo retCookie = null;
			int N = callbacks.beginBroadcast();
			AppLog.info("ScreenShareService",
					new StringBuilder()
							.append("findRegisterInfoByPackageName, mCallbacks.size = ")
							.append(N).toString());
			for (int i = 0; i < N; i++) {
				retCookie = (ConnectionInfo) callbacks.getBroadcastCookie(i);
				if ((retCookie != null) && (retCookie.packageName != null)
						&& (retCookie.packageName.equalsIgnoreCase(packageName))) {
					break;
				}
				retCookie = null;
			}
			callbacks.finishBroadcast();
			return retCookie;
		}
	}

	public static void notifyForget() {
		Message msg = new Message();
		msg.what = 19;
		resultHandler.sendMessage(msg);
	}

	public static void setResultCode(int resultCode) {
		ScreenShareService.resultCode = resultCode;
	}
}
