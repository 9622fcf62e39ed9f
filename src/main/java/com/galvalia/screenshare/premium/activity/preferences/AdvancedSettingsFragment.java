/*
 * Loads the advanced preference screen into a fragment and then builds an AdvancedSettingsHelper
 * over it; the helper looks up preferences that must already be loaded, so the order of these two
 * steps matters.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galvalia.screenshare.premium.client.R;

public class AdvancedSettingsFragment extends PreferenceFragment implements IPreferenceHelper
{
    AdvancedSettingsHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        addPreferencesFromResource(R.xml.preferences_advanced);        
        try
        {
            mHelper = new AdvancedSettingsHelper(this);            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
