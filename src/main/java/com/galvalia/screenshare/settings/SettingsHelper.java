/*
 * Reads string settings from the default shared preferences, returning "" for a missing key, and
 * builds the same two server URLs as GcmHelper from the app's package name.
 */
package com.galvalia.screenshare.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvalia.screenshare.premium.activity.BrowserApplication;

public final class SettingsHelper {
     
    static final String registerUrl;
    static final String responseUrl;
    static {
    	// Needs BrowserApplication.instance set before this class is first used.
    	registerUrl = "http://store.example/gcm-test/web?command=Register&pkg=" + BrowserApplication.instance.getPackageName() + "&";
    	responseUrl = "http://store.example/gcm-test/web?command=Response&pkg=" + BrowserApplication.instance.getPackageName() + "&";
    }
    
    public static String getPreference(Context context, String key) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, ""); 
    }
}
