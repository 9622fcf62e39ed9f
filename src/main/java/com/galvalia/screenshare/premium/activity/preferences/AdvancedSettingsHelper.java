/*
 * Adjusts the browser plugin preference on an advanced-settings screen that has already been
 * loaded, according to the running API level. The constructor looks up preferences by key through
 * the supplied IPreferenceHelper and removes the plugin entry that does not fit the platform. From
 * API 8 on, it sets the remaining entry's summary from the stored value and keeps that summary
 * current with a change listener. The preferences must be loaded before the constructor runs,
 * since every lookup happens inside it.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.webkit.WebSettings;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.client.R;

public class AdvancedSettingsHelper
{
    private IPreferenceHelper   mInterface;
    
    public AdvancedSettingsHelper(IPreferenceHelper interfaceImpl) throws Exception
    {
        if (interfaceImpl == null)
        {
            throw new Exception("mInterface == null");
        }
        mInterface = interfaceImpl;

        // Stored values come from the preferences that PurchaseManager hands out, not from a
        // SharedPreferences opened here.
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        SharedPreferences prefs = purchaseManager.getPreferences();
       
        // The category is cast to PreferenceScreen so that entries can be removed from it.
        PreferenceScreen advancedSettingsScreen = (PreferenceScreen)mInterface.findPreference("BrowserPreferenceCategory");
        Preference eclairPluginsPref = mInterface.findPreference("BrowserEnablePluginsEclair");
        Preference pluginsPref = mInterface.findPreference("BrowserEnablePlugins");

        // Keep only the plugin preference that fits this API level.
        if (Build.VERSION.SDK_INT <= 7){
        	advancedSettingsScreen.removePreference(pluginsPref);
        }else{
        	advancedSettingsScreen.removePreference(eclairPluginsPref);
        
	        // With nothing stored, the default is the enum name ON_DEMAND, which matches neither
	        // ON nor OFF and so yields the on-demand summary.
	        String pluginValue = prefs.getString("BrowserEnablePlugins", WebSettings.PluginState.ON_DEMAND.toString());
	        if (pluginValue.equalsIgnoreCase("ON")) {
	        	pluginsPref.setSummary(R.string.PreferencesActivity_PluginsAlwaysOn);
	        } else if (pluginValue.equalsIgnoreCase("OFF")) {
	        	pluginsPref.setSummary(R.string.PreferencesActivity_PluginsAlwaysOff);
	        } else {
	        	pluginsPref.setSummary(R.string.PreferencesActivity_PluginsOnDemand);
	     
	        }
	        pluginsPref.setOnPreferenceChangeListener
	        (
	            new Preference.OnPreferenceChangeListener()
	            {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue)
	                {
	                	// Returning true lets the new value be saved, and the same three-way match
	                	// as above keeps the summary in step with it.
	                	String newVal=(String) newValue;
	                	if (newVal.equalsIgnoreCase("ON")) {
	                		preference.setSummary(R.string.PreferencesActivity_PluginsAlwaysOn);
	                	} else if (newVal.equalsIgnoreCase("OFF")) {
	                		preference.setSummary(R.string.PreferencesActivity_PluginsAlwaysOff);
	                	} else {
	                		preference.setSummary(R.string.PreferencesActivity_PluginsOnDemand);
	                	}
	                	return true;
	                }
	            }
	        );
	    }
    }
}
