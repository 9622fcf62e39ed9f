/*
 * Drives the settings screen the way a user reaches it, through the browser's menu, and checks two
 * outcomes. In the first, the zoom edit in the general page changes its summary, is written to the
 * default shared preferences, and is broadcast to the browser. In the second, the report header
 * launches an activity that finishes itself after starting a mail intent that carries a memory
 * report. Both tests start from openSettings, which opens the browser before the menu can launch
 * the preferences activity.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.activity.BrowserDataJobsTest;
import com.galvalia.screenshare.premium.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(HostRunner.class)
public class SettingsDataTest {

    /** The settings, opened from the browser's menu as a user opens them. */
    private static PreferencesActivity openSettings() throws Exception {
        // The cast holds only if the menu entry started a PreferencesActivity; any other activity
        // fails the test with a ClassCastException.
        return (PreferencesActivity) BrowserDataJobsTest.openFromMenu(BrowserDataJobsTest.openBrowser(), R.string.menu_settings);
    }

    /** General settings opened from its header; a zoom change shows and is broadcast to the browser. */
    @Test
    public void settingChangedAndBroadcast() throws Exception {
        PreferencesActivity headers = openSettings();
        ListView list = headers.getListView();
        // Opening the first header queues a fragment transaction, so AppHost.idle(0) has to run
        // before the fragment can be looked up.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppHost.idle(0);

        List<Fragment> fragments = headers.getFragmentManager().getFragments();
        // Takes the first fragment in the manager as the general page, so no other fragment may be
        // added ahead of it.
        GeneralSettingsFragment fragment = (GeneralSettingsFragment) fragments.get(0);
        ListPreference zoom = (ListPreference) fragment.findPreference("DefaultZoomLevel");
        assertEquals("Medium", zoom.getSummary().toString());

        // as the list dialog does when "Close" is picked
        if (zoom.getOnPreferenceChangeListener().onPreferenceChange(zoom, "CLOSE")) {
            // Calling the listener directly skips the dialog, and the value is stored only when
            // the listener accepts it, as ListPreference does; if it rejects the change, the
            // summary stays "Medium" and the next assertion fails.
            zoom.setValue("CLOSE");
        }
        assertEquals("Close", zoom.getSummary().toString());
        assertEquals("CLOSE", PreferenceManager.getDefaultSharedPreferences(headers).getString("DefaultZoomLevel", null));
        Intent sent = null;
        // Every recorded broadcast is scanned and the last one with the browser action wins, so an
        // earlier broadcast with that action cannot hide the one the zoom change sent.
        for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if ("com.galvalia.screenshare.browser.ACTION".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        // The extra defaults to 0 when absent, so a missing command fails this assertion instead
        // of throwing.
        assertEquals(5, sent.getIntExtra("com.galvalia.screenshare.browser.command", 0));
        assertTrue(sent.getBooleanExtra("force_reload_by_settings", false));
    }

    /** "Report a problem" finishes the settings and writes a mail to support with the memory report. */
    @Test
    public void reportAProblemWritesAMailWithTheMemoryReport() throws Exception {
        PreferencesActivity headers = openSettings();
        ListView list = headers.getListView();
        int report = 0;
        // Finds the report header by its title resource, not by a fixed position, so reordering
        // the headers does not break the test.
        while (((PreferenceActivity.Header) list.getItemAtPosition(report)).titleRes != R.string.PreferencesActivity_ReportTitle) {
            report++;
        }
        list.performItemClick(list.getChildAt(report), report, list.getItemIdAtPosition(report));
        // The click only records the started intent; resolving it and setting an explicit
        // component lets AppHost.open build that activity.
        Intent action = shadowOf(headers).getNextStartedActivity();
        ResolveInfo resolved = headers.getPackageManager().resolveActivity(action, 0);
        action.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        Activity reporter = AppHost.open(action, 0);

        // The reporter finishes during its own launch, after it has started the mail intent read
        // next.
        assertTrue(reporter.isFinishing());
        Intent mail = shadowOf(reporter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The full text is passed as the message of each assertion, so a failure prints the whole
        // report.
        assertTrue(text, text.startsWith("memoryInfo.availMem "));
        assertTrue(text, text.contains("** MEMINFO in pid " + Process.myPid()));
        assertTrue(text, text.contains("pidMemoryInfo.getTotalPss(): "));
    }
}
