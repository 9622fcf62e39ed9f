/*
 * Fills in summaries for the homepage, search engine and default zoom preferences on the general
 * settings screen and keeps them current. The constructor reads the stored values, sets each
 * summary and attaches listeners. The homepage entry opens HomepagePreferenceActivity for a
 * result, while the other two entries update their summaries when a new value is chosen. When that
 * activity returns, onActivityResult re-reads the stored homepage so the summary shows the current
 * value.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.activity.BrowserApplication;
import com.galvalia.screenshare.premium.client.R;

public class GeneralSettingsHelper
{
    private static final String TAG = "GeneralSettingsHelper";
    private static final boolean DEBUG=false;

    
    /**
     * Holds the owner of the screen; the click and change listeners use it after the constructor
     * returns.
     */
    IPreferenceHelper   mInterface;
    
    public GeneralSettingsHelper(final IPreferenceHelper interfaceImpl) throws Exception
    {
        if (interfaceImpl == null)
        {
            throw new Exception("mInterface == null");
        }
        mInterface = interfaceImpl;

        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        SharedPreferences prefs = purchaseManager.getPreferences();

        Preference preference = mInterface.findPreference("GeneralHomePage");
        // Always set the summary for HomePage since it is a text.
        preference.setSummary(prefs.getString("GeneralHomePage", "http://www.homepage.example"));        
        // Returning true marks the click as handled.
        preference.setOnPreferenceClickListener
        (
            new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    openHomepageActivity();
                    return true;
                }
            }
        );
        preference = mInterface.findPreference("GeneralSearchUrl");
        // The Google value from resources is the fallback when no search URL has been stored.
        String googleValue = interfaceImpl.getActivity().getString(R.string.PreferencesActivity_SearchUrlGoogleValue);
        String searchUrl = prefs.getString("GeneralSearchUrl", googleValue);
        // Bing and Yahoo are tested by substring, and anything else is shown as Google, so a
        // stored URL naming none of these engines also reads as Google.
        if (searchUrl.indexOf("bing") >= 0) {
            preference.setSummary(R.string.PreferencesActivity_SearchUrlBing); 
        }
        else if (searchUrl.indexOf("yahoo") >= 0) {
            preference.setSummary(R.string.PreferencesActivity_SearchUrlYahoo); 
        }
        else {
            preference.setSummary(R.string.PreferencesActivity_SearchUrlGoogle);                
        }
        preference.setOnPreferenceChangeListener
        (
            new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    String newSearchUrl = (String)newValue;
                    // Here Google is tested first, and a value containing none of the three names
                    // leaves the previous summary in place.
                    if (newSearchUrl.indexOf("google") >= 0) {
                        preference.setSummary(R.string.PreferencesActivity_SearchUrlGoogle); 
                    }
                    else if (newSearchUrl.indexOf("bing") >= 0) {
                        preference.setSummary(R.string.PreferencesActivity_SearchUrlBing); 
                    }
                    else if (newSearchUrl.indexOf("yahoo") >= 0) {
                        preference.setSummary(R.string.PreferencesActivity_SearchUrlYahoo); 
                    }                
                    
                    return true;
                }
            }
        );
        
        // The stored zoom value defaults to the medium label text, whose first character then
        // picks the summary.
        preference = mInterface.findPreference("DefaultZoomLevel");
        String mediumValue = interfaceImpl.getActivity().getString(R.string.PreferencesActivity_DefaultZoomMedium);
        String zoomLevel = prefs.getString("DefaultZoomLevel", mediumValue);
        // Only the first character of the stored value decides the case; for example, a value
        // starting with F shows the far summary.
        switch(zoomLevel.charAt(0))
        {
            case 'F':
                preference.setSummary(interfaceImpl.getActivity().getString(R.string.PreferencesActivity_DefaultZoomFar)); 
                break;
            case 'C':
                preference.setSummary(interfaceImpl.getActivity().getString(R.string.PreferencesActivity_DefaultZoomClose)); 
                break;
            // The default label sits on the 'M' case, so any other first letter falls through to
            // the medium summary.
            default:
            case 'M':
                preference.setSummary(interfaceImpl.getActivity().getString(R.string.PreferencesActivity_DefaultZoomMedium)); 
                break;

        }
        preference.setOnPreferenceChangeListener
        (
            new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    String newZoomLevel = (String)newValue;
                    switch(newZoomLevel.charAt(0))
                    {
                        case 'F':
                            // mInterface is the same object as interfaceImpl in the constructor.
                            preference.setSummary(mInterface.getActivity().getString(R.string.PreferencesActivity_DefaultZoomFar)); 
                            break;
                        case 'C':
                            preference.setSummary(mInterface.getActivity().getString(R.string.PreferencesActivity_DefaultZoomClose)); 
                            break;
                        default:
                        case 'M':
                            preference.setSummary(mInterface.getActivity().getString(R.string.PreferencesActivity_DefaultZoomMedium)); 
                            break;
                    }
                    
                    return true;
                }
            }
        );
    }
    
    /**
     * Starts HomepagePreferenceActivity with REQUEST_HOMEPAGE through the screen's activity, so
     * the result is delivered to that activity's onActivityResult rather than to this helper
     * directly.
     */
    final void openHomepageActivity()
    {
        Intent intent = new Intent(BrowserApplication.instance, HomepagePreferenceActivity.class);
        mInterface.getActivity().startActivityForResult(intent, PreferencesActivity.REQUEST_HOMEPAGE);
    }
    
    /**
     * resultCode and data are ignored, so any return with REQUEST_HOMEPAGE, including a cancel,
     * re-reads the stored homepage.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == PreferencesActivity.REQUEST_HOMEPAGE)
        {
            PurchaseManager purchaseManager = PurchaseManager.getInstance();
            SharedPreferences prefs = purchaseManager.getPreferences();
            
            Preference preference = mInterface.findPreference("GeneralHomePage");
            // Always set the summary for HomePage since it's a text.
            preference.setSummary(prefs.getString("GeneralHomePage", "http://www.homepage.example"));            
        }
    }
}
