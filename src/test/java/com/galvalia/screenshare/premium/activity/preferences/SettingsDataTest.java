package com.galvalia.screenshare.premium.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(HostRunner.class)
public class SettingsDataTest {

    /** General settings opened from its header; a zoom change shows and is broadcast to the browser. */
    @Test
    public void settingChangedAndBroadcast() throws Exception {
        AppHost.startServiceProcess();
        PreferencesActivity headers = (PreferencesActivity) AppHost.open(
                AppHost.intent(PreferencesActivity.class.getName(), null), 0);
        ListView list = headers.getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppHost.idle(0);

        List<Fragment> fragments = headers.getFragmentManager().getFragments();
        GeneralSettingsFragment fragment = (GeneralSettingsFragment) fragments.get(0);
        ListPreference zoom = (ListPreference) fragment.findPreference("DefaultZoomLevel");
        assertEquals("Medium", zoom.getSummary().toString());

        // as the list dialog does when "Close" is picked
        if (zoom.getOnPreferenceChangeListener().onPreferenceChange(zoom, "CLOSE")) {
            zoom.setValue("CLOSE");
        }
        assertEquals("Close", zoom.getSummary().toString());
        assertEquals("CLOSE", PreferenceManager.getDefaultSharedPreferences(headers).getString("DefaultZoomLevel", null));
        Intent sent = null;
        for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if ("com.galvalia.screenshare.browser.ACTION".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        assertEquals(5, sent.getIntExtra("com.galvalia.screenshare.browser.command", 0));
        assertTrue(sent.getBooleanExtra("force_reload_by_settings", false));
    }
}
