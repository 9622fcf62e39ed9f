/*
 * Loads the privacy preference XML and builds a PrivacySettingsHelper bound to this fragment,
 * keeping it in a static field shared by all instances.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.galvalia.screenshare.premium.client.R;

public class PrivacySettingsFragment extends PreferenceFragment implements
		IPreferenceHelper {

	public static PrivacySettingsHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_privacy);

		// Any exception from the helper's constructor is printed and ignored, leaving mHelper
		// unchanged.
		try {
			mHelper = new PrivacySettingsHelper(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
