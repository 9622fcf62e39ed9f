/*
 * Shared constants and small helpers for the push client: the server URLs, the two broadcast
 * actions that GCMIntentService sends and SpringGCMReceiver handles, and string storage in the
 * default SharedPreferences.
 */
package com.galvalia.screenshare.premium.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvalia.screenshare.premium.activity.BrowserApplication;

public final class GcmHelper {

	static final String REGISTER_DEVICE_URL = "http://store.vendor.example/gcm-test/web?command=Register&pkg=";
	
	  /**
	   * Built during class initialization from BrowserApplication.instance, so that instance must
	   * exist before any code first touches GcmHelper, or class initialization fails.
	   */
	  static final String registerUrl = REGISTER_DEVICE_URL + BrowserApplication.instance.getPackageName() + "&";
	  static final String responseUrl = "http://store.vendor.example/gcm-test/web?command=Response&pkg=" + BrowserApplication.instance.getPackageName() + "&";
	
	static final String DISPLAY_MESSAGE_ACTION =
			"com.galvalia.screenshare.premium.client.DISPLAY_MESSAGE";
	static final String DISPLAY_DIALOG_ACTION =
			"com.galvalia.screenshare.premium.client.DISPLAY_DIALOG_ACTION";


	static final String PREFERENCE_REGID = "PREFERENCE_GCM_REGID";
	static final String PREFERENCE_COMMONLOG = "PREFERENCE_GCM_COMMONLOG";
	static final String PREFERENCE_REGLOG = "PREFERENCE_GCM_REGLOG";

	static void broadcastMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
	
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, value);
        // commit writes synchronously before returning.
        e.commit();
    }

    public static String loadPreference(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key yields an empty string, never null.
        return sp.getString(key, "");
    }

}
