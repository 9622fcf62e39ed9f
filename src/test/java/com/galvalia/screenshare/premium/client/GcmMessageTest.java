/*
 * Tests push messaging against a GcmAppServer created for each test and reached through the HTTP
 * proxy system properties. The app's plain HTTP requests go to this server, with each request's
 * original host kept. One test waits for the registration intent the app starts at launch and
 * hands it to GCMIntentService. It then checks the stored id, the log and what the server
 * recorded. The other test delivers pushes, taps their notification, presses the dialog's buttons
 * and polls the server for each answer.
 */
package com.galvalia.screenshare.premium.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.store.GcmAppServer;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.premium.activity.MainActivity;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Push messages: the registration made at start reaches the app server; a message becomes a
 * notification, then a dialog whose buttons answer the server.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class GcmMessageTest {

    /**
     * A fresh server is built before each test and stopped after it, so responses and
     * registrations never carry over between tests.
     */
    private GcmAppServer server;

    @Before
    public void pointAtAppServer() throws Exception {
        server = new GcmAppServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port comes from server.port(), so it follows whichever port the server
        // actually bound.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopAppServer() {
        // The proxy properties are cleared before the server stops, so later tests in the same JVM
        // do not route HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Plays the push service: the intent reaches the app's GCMIntentService. */
    static void deliver(Intent intent) {
        // The service is built and created, and its handler then runs synchronously on the test
        // thread; the idle call afterwards lets work it posted finish before the caller checks
        // results.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        AppHost.idle(0);
    }

    static Intent push(String msgId, String message, String memo) {
        // Each intent gets an explicit class, as the push service would send it; memo carries the
        // link that the positive button later opens.
        return new Intent(GCMRegistrar.ACTION_RECEIVE).setClass(AppHost.app(), GCMIntentService.class)
                .putExtra("msgId", msgId).putExtra("type", "1")
                .putExtra("message", message).putExtra("memo", memo);
    }

    @Test
    public void registrationAtStartReachesTheAppServer() {
        Application app = AppHost.app();
        Intent started;
        // Skips other services started at launch until the registration request is found; if none
        // was started, getNextStartedService returns null and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GCMRegistrar.ACTION_REGISTRATION.equals(started.getAction()));
        // The push service hands the registration id to the app's GCMIntentService.
        deliver(started);

        String regId = GcmHelper.loadPreference(app, "PREFERENCE_GCM_REGID");
        // An empty id means nothing was stored; the server must then hold this same id under the
        // app's package name.
        assertFalse(regId.isEmpty());
        assertTrue(server.isRegistered(app.getPackageName(), regId));
        // Only the first recorded request is checked, so registration must be the first call the
        // server saw.
        assertEquals("store.vendor.example", server.requests().get(0).host);
        assertTrue(GCMRegistrar.j(app));
        assertTrue(GcmHelper.loadPreference(app, "PREFERENCE_GCM_REGLOG")
                .endsWith(app.getString(R.string.server_registered)));
    }

    @Test
    public void messageOpensItsDialogAndTheButtonsAnswerTheServer() throws Exception {
        Application app = AppHost.app();
        deliver(push("m7", "A new page for you", "http://example.org/news"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(R.drawable.ic_stat_gcm, shown.get(0).icon);
        // Sending the content intent plays the tap; cancelAll then clears the list, so that index
        // 0 after the second push is that push's own notification.
        shown.get(0).contentIntent.send();
        nm.cancelAll(); // as the tap does (FLAG_AUTO_CANCEL)
        AppHost.idle(0);

        // The tap must launch MainActivity, which shows the dialog read next.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new page for you", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.org/news", link.getDataString());
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        // The answer has the form message id, colon, button, for example "m7:ok" after the
        // positive button on push m7.
        awaitResponse("m7:ok");

        deliver(push("m8", "Another one", "example.org/other"));
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        AppHost.idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(0);
        awaitResponse("m8:cancel");
    }

    private void awaitResponse(String response) throws InterruptedException {
        // The answer reaches the server off the test thread, so this polls up to 400 times at 50
        // ms, about 20 seconds; the final assertion prints every response on failure.
        for (int i = 0; i < 400 && !server.responses().contains(response); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.responses().toString(), server.responses().contains(response));
    }
}
