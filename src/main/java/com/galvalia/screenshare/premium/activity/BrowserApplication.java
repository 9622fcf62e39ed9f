/*
 * Sets up the link to the paired device and turns its commands into local broadcasts. onCreate
 * fixes ports and service UUIDs. Only if ServiceApplication.init returns false does it publish
 * itself as the static instance, build the ScreenShareClient with this package and its peer, and
 * start connecting. Incoming commands arrive through onCommand, which decodes the payload and
 * sends an intent on the shared browser action. An int command code in that intent tells receivers
 * what to do, and the same helpers are public for activities to call. Other screens read the
 * client and the role flag through instance.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.galvalia.screenshare.client.ScreenShareClient;
import com.galvalia.screenshare.gcm.GcmClient;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;
import com.galvalia.screenshare.premium.util.DialogHelper;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserApplication extends Application {

	/**
	 * True only when the package name equals the premium server package, ignoring case. Set in
	 * onCreate and used to pick the proxy or data connection, the peer package, and the phone or
	 * tablet name.
	 */
	public boolean isServerPackage;

	/**
	 * Set in onCreate only on the branch where ServiceApplication.init returns false and null
	 * otherwise, so every caller that dereferences it depends on that branch having run.
	 */
	public static BrowserApplication instance = null;

	/**
	 * Created in onCreate on the same branch as instance. The connection helpers below assume it
	 * exists.
	 */
	public ScreenShareClient connection = null;

	/**
	 * Passed to the connection by attachConnectionHandler, and also used to run the delayed post
	 * from sendOpenedUrlDelayed.
	 */
	Handler handler = new ServiceMessageHandler(this);

	/**
	 * Stores the last opened URL under a fixed key in the default shared preferences. commit
	 * writes synchronously, and its boolean result is ignored.
	 */
	public static void saveExtraUrl(Context context, String extraUrl) {
		SharedPreferences.Editor storage = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		storage.putString(
				"SAVE_EXTRAURL_TOAVOID_CRASH_DATALOST",
				extraUrl);
		storage.commit();
	}

	/**
	 * A suffix test on the package name, used only for ServiceApplication.init. It differs from
	 * isServerPackage, which needs the full server package name, so a package that ends in .server
	 * but has another prefix counts here and not there.
	 */
	private boolean isServerBuild() {
		String packageName = this.getPackageName();
		return !TextUtils.isEmpty(packageName) ? packageName.endsWith(".server") : false;
	}
	
	public void clearConnectionHandler() {
		connection.setHandler(null);
	}

	/**
	 * Dispatches one command from the peer by its negative code and ignores any code not listed.
	 * Payload bytes are decoded with the platform default charset.
	 */
	public void onCommand(int command, int id, byte[] payload) {
		if (command == -678) {
			String url = null;
			String cookies = null;
			boolean desktopUserAgent = false;
			try {
				// A page without cookies comes without the "cookies" key, and the desktop flag
				// after it is still read.
				JSONObject jsonObject = new JSONObject(new String(payload));
				url = jsonObject.getString("url");
				cookies = jsonObject.optString("cookies", null);
				desktopUserAgent = jsonObject.getBoolean("user_agent");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (url != null) {
				// Order: echo the URL to the peer one second later, save it, then ask the browser
				// to open it.
				sendOpenedUrlDelayed(url);
				saveExtraUrl(this, url);
				broadcastOpenUrl(url, cookies, desktopUserAgent);
			}
		}else if (command == -679) {
			String data = new String(payload);
			broadcastConnect();
		}else if (command == -673) {
			// Payload is "title\nurl"
			String data = new String(payload);
			int index = data.indexOf('\n');
			String title = null;
			String url = null;
			if (index>0) {
				title = data.substring(0, index);
				url = data.substring(index + 1);
			}
			if (title!=null) {
				// Saved with id -1, the same id EditBookmarkActivity uses for a new bookmark.
				BookmarkProvider.saveBookmark(getContentResolver(), -1L, title, url, true);
			}
		}else if (command == -682) {
			String data = new String(payload);
			if (data!=null) {
				// Case-insensitive: "on" or "ON" means enabled, and any other text means disabled.
				broadcastNetworkChanged(data.equalsIgnoreCase("ON"));
			}
		}else if (command == -683) {
			String data = new String(payload);
			if (data!=null) {
				broadcastNetworkChanged(data.equalsIgnoreCase("ON"));
			}
			// Unlike -682, this code also asks the browser to refresh after reporting the network
			// state.
			broadcastRefresh();
		}else if (command == -684) {
			broadcastStop();
		}
	}

	public void sendOpenedUrlDelayed(String url) {
		// The SendBytesRunnable goes onto handler with a 1000 ms delay, so it runs after onCommand
		// has returned.
		handler.postDelayed(new SendBytesRunnable(this, url), 1000);
	}

	/**
	 * Command code 1. Receivers read url, cookies and user_agent, and cookies is null when the
	 * payload had none.
	 */
	public void broadcastOpenUrl(String url, String cookies, boolean forcePCSite) {
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 1);
		intent.putExtra("url", url);
		intent.putExtra("cookies", cookies);
		intent.putExtra("user_agent", forcePCSite);
		// Only this app receives it, with the app's proof, which the browser needs before it
		// takes the cookies.
		intent.setPackage(getPackageName());
		intent.putExtra("sender", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		this.sendBroadcast(intent);
	}

	/**
	 * Command code 8. The flag travels in the force_reload extra.
	 */
	public void broadcastReload(boolean forcePCSite) {
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 8);
		intent.putExtra("force_reload", forcePCSite);
		this.sendBroadcast(intent);
	}

	/**
	 * Command code 7, carrying the state in is_connected and the caller's reason code in
	 * method_result.
	 */
	public void broadcastConnectionState(boolean onOrOff, int reason) {
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 7);
		intent.putExtra("is_connected", onOrOff);
		intent.putExtra("method_result", reason);
		this.sendBroadcast(intent);
	}

	/**
	 * Let the service to monitor the connection state change
	 * */
	public void attachConnectionHandler() {
		connection.setHandler(handler);
	}

	/**
	 * Send network state change notification
	 * */
	public void broadcastNetworkChanged(boolean enableOrDisable) {
		// Command code 3, with the state in network_changed.
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 3);
		intent.putExtra("network_changed", enableOrDisable);
		this.sendBroadcast(intent);
	}

	/**
	 * Send the connected event
	 * */
	public void broadcastConnected(boolean connected) {
		// Command code 6. Unlike code 7, it carries no reason.
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 6);
		intent.putExtra("is_connected", connected);
		this.sendBroadcast(intent);
	}

	/**
	 * Get the network state
	 * */
	public boolean isNetworkAvailable() {
		// No active network gives null and so false. Otherwise the result is the active network's
		// availability.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * Get Major Version of the application, or -1 if it cannot be read
	 * */
	public int getMajorVersion() {
		int majorVersion = -1;

		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionText = pinfo.versionName;
			// Takes the text before the first dot, so "2.5.1" gives 2. With no dot, indexOf is -1,
			// substring throws, and the catch leaves -1. A null versionName or a non-numeric
			// prefix also ends at -1.
			int dotIndex = versionText.indexOf(".");
			majorVersion = Integer.parseInt(versionText.substring(0, dotIndex));
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return majorVersion;
	}

	/**
	 * Start to connect to the other part
	 * */
	public void startConnection() {
		// The server package uses the proxy client, and every other package uses the data client.
		if (isServerPackage) {
			connection.connectProxyClient();
		} else {
			connection.connectDataClient();
		}
	}

	/**
	 * Unregister the client and disconnect
	 * */
	public void stopConnection() {
		// Unregisters before disconnecting the data client. onTerminate runs this before destroy.
		connection.unregisterClient();
		connection.disconnectDataClient();
	}

	/**
	 * Command code 2, sent with no extras.
	 */
	public void broadcastConnect() {
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 2);
		this.sendBroadcast(intent);
	}

	/**
	 * Command code 9, sent with no extras.
	 */
	public void broadcastRefresh() {
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 9);
		this.sendBroadcast(intent);
	}

	/**
	 * Command code 4, sent with no extras.
	 */
	public void broadcastStop() {
		Intent intent = new Intent("com.galvalia.screenshare.browser.ACTION");
		intent.putExtra("com.galvalia.screenshare.browser.command", 4);
		this.sendBroadcast(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		isServerPackage = this.getPackageName().equalsIgnoreCase(
				"com.galvalia.screenshare.premium.server");

		// Ports and service UUIDs are written to ServiceConfig before ServiceApplication.init is
		// called with this context.
		ServiceConfig.setDiscoveryPort(5133);
		ServiceConfig.setControlPort(8883);
		ServiceConfig.setDataPort(8884);
		ServiceConfig.setPairPort(8881);
		ServiceConfig.setFallbackPort(8880);
		ServiceConfig.setServiceUuid("3a8c25d0-48a3-11e1-bfc2-0800200c9a66");
		ServiceConfig
				.setServiceUuidSecond("3a8c25d0-48a3-11e1-bfc2-0800200c9a89");
		ServiceConfig.setSharingFlag(false);
		
		// Everything below runs only when init returns false. When it returns true, instance and
		// connection stay null.
		if (!ServiceApplication.init(this, isServerBuild(), false)) {
			BrowserApplication.instance = this;
			new GcmClient(this);

			// Tune the Dalvik heap through reflection where VMRuntime is available
			try {
				Class runtimeClass = Class
						.forName("dalvik.system.VMRuntime");
				if (runtimeClass != null) {
					Object runtime = runtimeClass.getDeclaredMethod(
							"getRuntime").invoke(null);
					if (runtime != null) {
						// 12 * 1024 * 1024 is 12,582,912 bytes, and the second call sets a target
						// utilization of 0.75. Both calls go through DialogHelper.invokeMethod
						// with the parameter type given explicitly. Any failure, including a
						// runtime without VMRuntime, is swallowed so startup continues.
						DialogHelper.invokeMethod(runtime,
								"setMinimumHeapSize", new Object[]{Long.valueOf(12 * 1024 * 1024)},
								long.class);
						DialogHelper.invokeMethod(runtime,
								"setTargetHeapUtilization", new Object[]{Float.valueOf(0.75f)},
								float.class);
					}
				}
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
			}
			// Creates the CookieSyncManager instance for this process before the connection
			// starts.
			CookieSyncManager.createInstance(this);

			// The extras are serialized to a string for the ScreenShareClient constructor. If a
			// put fails, that key is missing but the string is still passed.
			JSONObject extras = new JSONObject();
			try {
				extras.put("l_network_up", isNetworkAvailable());
				extras.put("b_version", getMajorVersion());
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The own package comes first and the peer second, so server and client builds mirror
			// each other.
			if (isServerPackage) {
				connection = new ScreenShareClient(this,
						"com.galvalia.screenshare.premium.server",
						"com.galvalia.screenshare.premium.client", extras
								.toString());
			} else {
				connection = new ScreenShareClient(this,
						"com.galvalia.screenshare.premium.client",
						"com.galvalia.screenshare.premium.server", extras
								.toString());
			}

			startConnection();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		// Unregister the client and disconnect
		stopConnection();
		// Android does not call onTerminate on production devices, so this teardown runs only in
		// emulated process environments.
		connection.destroy();
		super.onTerminate();
	}
}
