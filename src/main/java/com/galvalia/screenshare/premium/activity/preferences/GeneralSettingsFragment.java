/*
 * Loads the general preference screen into a fragment, builds a GeneralSettingsHelper over it and
 * passes activity results on to that helper.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galvalia.screenshare.premium.client.R;

public class GeneralSettingsFragment extends PreferenceFragment implements IPreferenceHelper
{
    /**
     * Static so that PreferencesActivity can reach this helper and hand it the homepage result on
     * Honeycomb and later.
     */
    public static GeneralSettingsHelper mHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        // The helper refreshes the homepage summary before the framework's own handling runs.
        mHelper.onActivityResult(requestCode, resultCode, data); 
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        addPreferencesFromResource(R.xml.preferences_general);        
        try
        {
            mHelper = new GeneralSettingsHelper(this);            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
