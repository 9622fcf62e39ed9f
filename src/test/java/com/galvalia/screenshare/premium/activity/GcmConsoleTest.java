/*
 * Drives GCMConsoleActivity on the host. A push handled by GCMIntentService while the console is
 * open must appear in the common log field, and the r2 radio button switches from that field to
 * the registration one. Once the console has been destroyed, no LogReceiver may stay registered
 * for the DISPLAY_MESSAGE broadcast.
 */
package com.galvalia.screenshare.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.premium.client.GCMIntentService;
import com.galvalia.screenshare.premium.client.R;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The console shows the logs, a message logged while it is open, and switches logs; closed, it stops listening. */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class GcmConsoleTest {

    @Test
    public void consoleShowsALineLoggedWhileOpen() throws Exception {
        Activity console = AppHost.open(AppHost.intent(GCMConsoleActivity.class.getName(), null), 0);
        EditText common = (EditText) console.findViewById(R.id.et_message1);
        EditText reg = (EditText) console.findViewById(R.id.et_message2);

        // A push intent as GCM would deliver it: ACTION_RECEIVE aimed at GCMIntentService, with
        // msgId, type and message extras.
        Intent push = new Intent(GCMRegistrar.ACTION_RECEIVE).setClass(console, GCMIntentService.class)
                .putExtra("msgId", "m1").putExtra("type", "1").putExtra("message", "Hello console");
        // handleIntent runs the service's work on this thread; the idle that follows lets the
        // console's receiver write the line into the EditText.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        AppHost.idle(0);
        // The field's text is the failure message, so a miss shows what was logged instead.
        assertTrue(common.getText().toString(), common.getText().toString().contains("message:Hello console"));

        // r2 hides the common log and shows the registration log.
        console.findViewById(R.id.r2).performClick();
        assertEquals(View.GONE, common.getVisibility());
        assertEquals(View.VISIBLE, reg.getVisibility());
    }

    @Test
    public void closedConsoleNoLongerListens() throws Exception {
        ActivityController<GCMConsoleActivity> console = Robolectric.buildActivity(GCMConsoleActivity.class,
                AppHost.intent(GCMConsoleActivity.class.getName(), null)).setup();
        // The full teardown down to destroy, after which none of the app's receivers for
        // DISPLAY_MESSAGE may be a LogReceiver.
        console.pause().stop().destroy();
        for (BroadcastReceiver receiver : shadowOf(AppHost.app()).getReceiversForIntent(
                new Intent("com.galvalia.screenshare.premium.client.DISPLAY_MESSAGE"))) {
            assertFalse(receiver instanceof LogReceiver);
        }
    }
}
