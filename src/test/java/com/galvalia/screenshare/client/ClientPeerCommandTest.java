package com.galvalia.screenshare.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.galvalia.screenshare.IScreenShareService;
import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.client.connection.ConnectionMonitor;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.host.SvcServiceProcess;
import com.galvalia.screenshare.premium.activity.BrowserApplication;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

/**
 * Commands the peer's browser sends reach this browser. This instance is the tablet, its client
 * bound to the real service as the app starts it; the phone is a second client whose frames reach
 * this service as the link hands on a DATA packet (ScreenShareService.sendData).
 */
@RunWith(HostRunner.class)
public class ClientPeerCommandTest {
    static final String TABLET = "com.galvalia.screenshare.premium.client";
    static final String PHONE = "com.galvalia.screenshare.premium.server";

    private ScreenShareClient phone;

    @Before
    public void start() throws Exception {
        SvcServiceProcess.start();
        // As the browser's main screen does when it opens. (The host learns the service's binder
        // only after the app's first bind, so the client binds here.)
        new ConnectionMonitor(Robolectric.buildActivity(Activity.class).get());
        BrowserApplication.instance.connection.connect();
        AppHost.idle(0);
        assertTrue(BrowserApplication.instance.connection.isBound());

        phone = new ScreenShareClient(AppHost.app(), PHONE, TABLET, "{}");
        Binder binder = new Binder();
        IScreenShareService link = (IScreenShareService) Proxy.newProxyInstance(
                IScreenShareService.class.getClassLoader(), new Class<?>[] {IScreenShareService.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "sendData":
                            ScreenShareService.sendData((String) args[1], (byte[]) args[2]);
                            return 1;
                        case "asBinder":
                            return binder;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.TRUE
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        binder.attachInterface(link, "com.galvalia.screenshare.IScreenShareService");
        phone.onBound(binder);
        phone.transit.startClient(phone, "127.0.0.1", 9);
    }

    @After
    public void stop() {
        phone.disconnectDataClient();
    }

    private static Intent awaitBrowserBroadcast(int command) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AppHost.idle(0);
            for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
                if ("com.galvalia.screenshare.browser.ACTION".equals(intent.getAction())
                        && intent.getIntExtra("com.galvalia.screenshare.browser.command", 0) == command) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no browser broadcast " + command);
    }

    /** MainActivity leaves "cookies" out for a page without cookies; the desktop flag still counts. */
    @Test
    public void pageSentByThePeerIsOpenedHere() throws Exception {
        JSONObject page = new JSONObject();
        page.put("remote_sync", true);
        page.put("url", "http://www.example.com/news");
        page.put("cookies", null);
        page.put("user_agent", true);
        assertTrue(phone.sendData(-678, page.toString().getBytes()));

        Intent open = awaitBrowserBroadcast(1);
        assertEquals("http://www.example.com/news", open.getStringExtra("url"));
        assertNull(open.getStringExtra("cookies"));
        assertTrue(open.getBooleanExtra("user_agent", false));
        assertEquals("http://www.example.com/news", PreferenceManager.getDefaultSharedPreferences(AppHost.app())
                .getString("SAVE_EXTRAURL_TOAVOID_CRASH_DATALOST", null));
    }

    @Test
    public void bookmarkSentByThePeerIsSavedHere() throws Exception {
        assertTrue(phone.sendData(-673, "Example\nhttp://www.example.com/b".getBytes()));
        for (int i = 0; i < 100; i++) {
            AppHost.idle(0);
            Cursor c = AppHost.app().getContentResolver().query(BookmarkProvider.CONTENT_URI,
                    new String[] {BookmarkProvider.TITLE}, BookmarkProvider.URL + " = ?",
                    new String[] {"http://www.example.com/b"}, null);
            try {
                if (c.moveToFirst()) {
                    assertEquals("Example", c.getString(0));
                    return;
                }
            } finally {
                c.close();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("bookmark not saved");
    }

    /** Network on/off and stop reach the browser as broadcasts 3 (+9 refresh for -683) and 4. */
    @Test
    public void networkAndStopCommandsReachTheBrowser() throws Exception {
        assertTrue(phone.sendData(-683, "OFF".getBytes()));
        assertEquals(false, awaitBrowserBroadcast(3).getBooleanExtra("network_changed", true));
        awaitBrowserBroadcast(9);
        assertTrue(phone.sendData(-684, null));
        awaitBrowserBroadcast(4);
    }
}
