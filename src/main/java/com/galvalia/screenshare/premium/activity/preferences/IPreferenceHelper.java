package com.galvalia.screenshare.premium.activity.preferences;

import android.app.Activity;
import android.preference.Preference;

/**
 * What the settings helpers need from their host, a PreferenceActivity or a PreferenceFragment.
 */
public interface IPreferenceHelper
{
    Preference findPreference(CharSequence key);

    Activity getActivity();
}
