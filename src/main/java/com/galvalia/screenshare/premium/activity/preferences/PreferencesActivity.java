/*
 * Hosts the browser settings, either as headers and fragments on Honeycomb and later or as single
 * preference screens on older versions. onCreate reads the launching intent's action. The GENERAL,
 * PRIVACY and ADVANCED actions load one screen with its helper, and the ABOUT, REPORT, RATEUS,
 * LIKEUS and INSTALLPREMIUM actions hand off to PreferencesBaseHelper. With no matching action on
 * older versions, the legacy list is loaded. While the activity is resumed, a listener broadcasts
 * each change to the default shared preferences, and homepage results are routed to whichever
 * GeneralSettingsHelper owns the current screen.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

import com.galvalia.screenshare.premium.client.R;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PreferencesActivity extends PreferenceActivity implements IPreferenceHelper
{
    private static final String TAG = "PreferencesActivity";
    private static final boolean DEBUG=false;

    /**
     * Intent actions compared in onCreate to pick the screen to load or the activity to open.
     */
    public static final String ACTION_RATEUS = "RATEUS";
    public static final String ACTION_LIKEUS = "LIKEUS";
    public static final String ACTION_GENERAL = "GENERAL";
    public static final String ACTION_PRIVACY = "PRIVACY";
    public static final String ACTION_ADVANCED = "ADVANCED";
    public static final String ACTION_ABOUT = "ABOUT";
    public static final String ACTION_INSTALL_PRO = "INSTALLPREMIUM";
    public static final String ACTION_REPORT = "REPORT";
    
    /**
     * Evaluated once when the class loads and used to choose between the header layout and the
     * single-screen layout.
     */
    private static final boolean mAtLeastHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener;

    /**
     * Each helper is created only when its action is handled, and it is reused if already set.
     */
    PreferencesBaseHelper mHelper;
    GeneralSettingsHelper mGHelper;
    PrivacySettingsHelper mPHelper;
    AdvancedSettingsHelper mAHelper;
    
    /**
     * Request code shared with GeneralSettingsHelper, which starts the homepage picker with it.
     */
    public static final int REQUEST_HOMEPAGE = 1;
    
    @Override
    public Activity getActivity() { return this; }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        if (mAtLeastHoneycomb) 
        {
            // On honeycomb, use GeneralSettingsHelper from the Fragment.
            if (requestCode == REQUEST_HOMEPAGE)
            {
                // The static helper stays null until a GeneralSettingsFragment has built it, and
                // in that case the result is not forwarded.
                if (GeneralSettingsFragment.mHelper != null)
                    GeneralSettingsFragment.mHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
        else
        {
            // On older versions, use the GeneralSettingsHelper local to this activity.
            if (requestCode == REQUEST_HOMEPAGE)
            {
                if (mGHelper != null)
                    mGHelper.onActivityResult(requestCode, resultCode, data);        
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBuildHeaders(List<Header> target) 
    {
        // Before Honeycomb no headers are loaded, which leaves the list empty; onCreate sets up
        // the legacy screen instead.
        if (mAtLeastHoneycomb)
        {
            loadHeadersFromResource(R.xml.preferences_settings, target);
            Header toRemove = null;
            for (Header header : target)
            {
                // Only the first header with the install-premium title is removed, so that entry
                // is left out of the header list.
                if ((header.titleRes == R.string.PreferencesActivity_InstallPremiumBrowserTitle))
                {
                    toRemove = header; 
                    break;
                }
            }
            if (toRemove != null) target.remove(toRemove);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, which is why this runs ahead
        // of super.onCreate and before any preferences are loaded.
        if (!mAtLeastHoneycomb)
        {
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
        }
        super.onCreate(savedInstanceState);
        // A null action falls through every branch to the version check at the end.
        String action = getIntent().getAction();

        if ((action != null) && (action.equals(ACTION_GENERAL)))
        { 
            addPreferencesFromResource(R.xml.preferences_general);
            if (mGHelper == null)
            {
                try
                {
                    mGHelper = new GeneralSettingsHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            setTitle(R.string.PreferencesActivity_GeneralSettingsCategoryTitle);
        }
        else if ((action !=null) && (action.equals(ACTION_PRIVACY)))
        {
            addPreferencesFromResource(R.xml.preferences_privacy);
            if (mPHelper == null)
            {
                try
                {
                    mPHelper = new PrivacySettingsHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            setTitle(R.string.PreferencesActivity_PrivacyPreferenceTitle);
        }
        else if ((action != null) && (action.equals(ACTION_ADVANCED)))
        {
            addPreferencesFromResource(R.xml.preferences_advanced);
            if (mAHelper == null)
            {
                try
                {
                    mAHelper = new AdvancedSettingsHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            setTitle(R.string.PreferencesActivity_AdvancedSettingsCategoryTitle);
        }
        else if ((action != null) && (action.equals(ACTION_ABOUT)))
        {
            if (mHelper == null)
            {
                try
                {
                    mHelper = new PreferencesBaseHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }   
            // The about page opens on top of this activity, which stays open, unlike in the
            // branches below.
            mHelper.openAboutActivity();
        }
        else if ((action != null) && (action.equals(ACTION_REPORT)))
        {
            if (mHelper == null)
            {
                try
                {
                    mHelper = new PreferencesBaseHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }   
            // finish only schedules closing, so the helper call after it still runs and starts the
            // target activity while this one goes away.
            finish();
            mHelper.openFeedBackActivity();
        }
        else if ((action != null) && (action.equals(ACTION_RATEUS)))
        {
            if (mHelper == null)
            {
                try
                {
                    mHelper = new PreferencesBaseHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }   
            finish();
            mHelper.openRateUsActivity();
        }
        else if ((action != null) && (action.equals(ACTION_LIKEUS)))
        {
            if (mHelper == null)
            {
                try
                {
                    mHelper = new PreferencesBaseHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }   
            finish();
            mHelper.openLikeUsActivity();
        }
        else if ((action != null) && (action.equals(ACTION_INSTALL_PRO)))
        {
            if (mHelper == null)
            {
                try
                {
                    mHelper = new PreferencesBaseHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            finish();
            mHelper.openInstallPremiumActivity();
        }
        else if (!mAtLeastHoneycomb)
        {
            // Reached on older versions when no action matched; on newer versions onBuildHeaders
            // supplies the headers instead.
            addPreferencesFromResource(R.xml.preferences_settings_legacy);
            if (mHelper == null)
            {
                try
                {
                    mHelper = new PreferencesBaseHelper(this);            
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }   
            // FEATURE_LEFT_ICON was requested at the start of onCreate on these versions, so the
            // icon can be set here.
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    R.drawable.ic_btn_settings);
            setTitle(R.string.PreferencesActivity_BrowserSettingsTitle);
        }
        
        // Built on each onCreate, but only registered between onResume and onPause.
        mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                // Tell the browser that a setting changed; image and zoom changes force a reload.
                Intent updateIntent = new Intent();

                // Only the image and zoom keys request a reload; a change to DefaultZoomLevel
                // sends true, and a change to GeneralHomePage sends false.
                boolean reload = "BrowserEnableImages".equals(key) 
                || "DefaultZoomLevel".equals(key) ;
                
                updateIntent.setAction("com.galvalia.screenshare.browser.ACTION");
                updateIntent.putExtra("com.galvalia.screenshare.browser.command", 5);
                updateIntent.putExtra("force_reload_by_settings", reload);
                sendBroadcast(updateIntent);
            }        
        };    
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // SharedPreferences holds its listeners weakly, so keeping the listener in a field is what
        // keeps it alive while registered; unregistering here stops the broadcasts while the
        // activity is not in front.
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered again on each resume, matching the removal in onPause.
        defaultPrefs.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
    }
}
