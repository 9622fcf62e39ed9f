/*
 * Shared GCM helpers: fixed server URLs built from the app's package name, a broadcast carrying a
 * text message, and string reads and writes on the default shared preferences that the other GCM
 * classes use as their common store.
 */
package com.galvalia.screenshare.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvalia.screenshare.premium.activity.BrowserApplication;

public final class GcmHelper {
     
    static final String registerUrl;
    static final String responseUrl;
    static {
    	// Runs on first use of the class, so BrowserApplication.instance must already be set; a
    	// null there fails class initialisation.
    	registerUrl = "http://store.example/gcm-test/web?command=Register&pkg=" + BrowserApplication.instance.getPackageName() + "&";
    	responseUrl = "http://store.example/gcm-test/web?command=Response&pkg=" + BrowserApplication.instance.getPackageName() + "&";
    }

    static void broadcastMessage(Context context, String message) {
        Intent intent = new Intent("com.galvalia.screenshare.premium.client.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
    
    public static void putPreference(Context context, String key, String value) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is stored before the caller continues.
        editor.commit();
    }
    
    public static String getPreference(Context context, String key) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, ""); 
    }
}
