/*
 * Drives the tablet's browser from a scripted phone socket. Setup starts the service process,
 * binds the browser's client, and links a loopback socket pair through the connector. Each test
 * then writes DATA packets (type 8) that carry a command frame. It waits for what follows: a
 * browser broadcast, a started activity, a provider row, a cookie, or the tablet's own reply
 * frame. The connection and the phone socket are per-test state, and linkDown closes the socket
 * and resets the connector so the next link starts fresh.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.client.ScreenShareClient;
import com.galvalia.screenshare.client.connection.ConnectionMonitor;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.host.SvcServiceProcess;
import com.galvalia.screenshare.premium.activity.BrowserApplication;
import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;
import com.galvalia.screenshare.premium.util.ByteUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Commands between the two browsers. This instance is the tablet, started as the app starts; the
 * phone is a scripted peer on a loopback link that sends the frames its browser's client would
 * send, in DATA packets for the tablet's browser.
 */
@RunWith(HostRunner.class)
public class ClientPeerCommandTest {
    /**
     * The package that outgoing DATA packets address; the tablet's replies name PHONE instead.
     */
    static final String TABLET = "com.galvalia.screenshare.premium.client";
    static final String PHONE = "com.galvalia.screenshare.premium.server";

    private ConnectionManager connection;
    private Socket phone;

    @Before
    public void linkUp() throws Exception {
        // The service process must be running before the browser's client can connect to it.
        SvcServiceProcess.start();
        // As the browser's main screen does when it opens. (The host learns the service's binder
        // only after the app's first bind, so the client binds here.)
        new ConnectionMonitor(Robolectric.buildActivity(Activity.class).get());
        BrowserApplication.instance.connection.connect();
        // Idling the main looper delivers the bind so the client is connected before the link is
        // made.
        AppHost.idle(0);
        connection = ScreenShareService.getConnection();
        connection.setBusy(false);
        DeviceManager.getInstance().networkType = 0;
        // Backlog 1 on an ephemeral loopback port; only the listener is closed at the end of the
        // block, while both connected sockets stay open.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket own = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            phone = listener.accept();
            // A 10 s read timeout turns a missing reply into a failure instead of a hang.
            phone.setSoTimeout(10000);
            // The phone's byte 2 is already waiting when connect runs; connect must return true
            // and the tablet must answer with byte 1.
            phone.getOutputStream().write(2);
            assertTrue(connection.connector.connect(new Connection(own), "127.0.0.1"));
            assertEquals(1, phone.getInputStream().read());
        }
    }

    @After
    public void linkDown() throws Exception {
        phone.close();
        // Without the reset the next test's connect would meet this test's link state.
        connection.connector.reset();
    }

    /** The phone's browser sends a command, framed as its TransitManager frames it. */
    private void send(int command, byte[] payload) throws Exception {
        // Frame layout: marker, command, payload length (-1 for none), an int 0, the payload, and
        // the negated command as trailer; for -678 the trailer is the bytes of 678.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write("<_!Ts$>".getBytes());
        frame.write(ByteUtils.toBytes(command));
        frame.write(ByteUtils.toBytes(payload == null ? -1 : payload.length));
        frame.write(ByteUtils.toBytes(0));
        if (payload != null) {
            frame.write(payload);
        }
        frame.write(ByteUtils.toBytes(-command));
        // Body: app name length, app name bytes, frame length, frame bytes. TABLET is 39 bytes, so
        // the header declares type 8 with length 8 + 39 + frame length, where the 8 covers the two
        // length ints.
        byte[] app = TABLET.getBytes("UTF-8");
        byte[] bytes = frame.toByteArray();
        PacketHeader packet = new PacketHeader();
        packet.setHeader(8, 8 + app.length + bytes.length);
        packet.writeInt(app.length);
        packet.writeBytes(app, 0, app.length);
        packet.writeInt(bytes.length);
        packet.writeBytes(bytes, 0, bytes.length);
        packet.finishHeader();
        // Only the bytes up to limit are sent; the buffer may be larger.
        phone.getOutputStream().write(packet.buffer.data, 0, packet.buffer.limit);
    }

    /**
     * Polls up to 100 times at 50 ms (about 5 s), idling the looper each round. Every broadcast
     * sent so far is checked, so an older match also counts; callers clear the list when a command
     * repeats.
     */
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

    /**
     * MainActivity leaves "cookies" out for a page without cookies; the desktop flag still counts.
     * A second later the tablet tells the phone (-679) that the page is open.
     */
    @Test
    public void pageSentByThePeerIsOpenedHereAndAcknowledged() throws Exception {
        ScreenShareClient client = BrowserApplication.instance.connection;
        assertTrue(client.isConnected());
        JSONObject page = new JSONObject();
        page.put("remote_sync", true);
        page.put("url", "http://www.example.com/news");
        // org.json's put with a null value removes the key, so the page carries no "cookies" entry
        // at all.
        page.put("cookies", null);
        page.put("user_agent", true);
        send(-678, page.toString().getBytes());

        Intent open = awaitBrowserBroadcast(1);
        assertEquals("http://www.example.com/news", open.getStringExtra("url"));
        assertNull(open.getStringExtra("cookies"));
        assertTrue(open.getBooleanExtra("user_agent", false));
        // The opened URL is also saved in the default preferences.
        assertEquals("http://www.example.com/news", PreferenceManager.getDefaultSharedPreferences(AppHost.app())
                .getString("SAVE_EXTRAURL_TOAVOID_CRASH_DATALOST", null));

        // Advancing 1000 ms lets the delayed acknowledgement go out.
        AppHost.idle(1000);
        PacketHeader data = new PacketHeader();
        // Packets of other types are skipped until a DATA packet arrives.
        do {
            assertTrue(ConnectionManager.readPackage(data, phone.getInputStream()));
        } while (data.type != 8);
        assertEquals(PHONE, data.readString("UTF-8"));
        byte[] frame = new byte[data.readInt()];
        data.readBytes(frame, 0, frame.length);
        // ISO-8859-1 maps each byte to one char, so the binary command bytes compare unchanged.
        String text = new String(frame, "ISO-8859-1");
        assertTrue(text.startsWith("<_!Ts$>" + new String(ByteUtils.toBytes(-679), "ISO-8859-1")));
        assertTrue(text.contains("http://www.example.com/news"));
    }

    /** The page opens in the browser with each of its cookies. */
    @Test
    public void pageSentWithTwoCookiesOpensWithBoth() throws Exception {
        // The browser screen is opened before the page arrives; the cookie checked below is read
        // after the broadcast is handled.
        AppHost.open(AppHost.intent(null, null), 1000);
        JSONObject page = new JSONObject();
        page.put("url", "http://www.example.com/account");
        page.put("cookies", "glue_session=tab-42; lang=fr");
        page.put("user_agent", false);
        send(-678, page.toString().getBytes());
        awaitBrowserBroadcast(1);
        AppHost.idle(0);
        // Both cookies are present, returned together in one string.
        assertEquals("glue_session=tab-42; lang=fr", CookieManager.getInstance().getCookie("http://www.example.com/account"));
    }

    /**
     * The phone's browser opens a page here by intent (ScreenShareClient.sendIntent) and the page
     * keeps its cookies; the same intent from another app on this device sets none.
     */
    @Test
    public void pageOpenedByThePhonesIntentKeepsItsCookiesAnotherAppsDoesNot() throws Exception {
        // The same intent serves both routes: opened locally first, then packed and relayed by the
        // phone.
        Intent page = new Intent(Intent.ACTION_MAIN).setClassName(TABLET, MainActivity.class.getName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("http://www.example.com/cart")).putExtra("cookies", "cart=7")
                .putExtra("remote_sync", true);
        AppHost.open(new Intent(page), 1000);
        // Opened by another app on this device, the intent sets no cookie.
        assertNull(CookieManager.getInstance().getCookie("http://www.example.com/cart"));

        // as the phone's service frames its enable request (ConnectionManager.sendEnableRequest)
        XferLinkTest.write(phone, 12, PHONE, TABLET, IntentPacker.packIntent(page), "", "");
        // Polls up to 100 times at 50 ms for a started activity that carries the cookies extra,
        // skipping others.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            AppHost.idle(0);
            Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
            if (next != null && next.hasExtra("cookies")) {
                started = next;
            }
        }
        // Opening the relayed intent is what sets the cookie.
        AppHost.open(started, 1000);
        assertEquals("cart=7", CookieManager.getInstance().getCookie("http://www.example.com/cart"));
    }

    @Test
    public void bookmarkSentByThePeerIsSavedHere() throws Exception {
        // The payload is the title, a newline, then the URL.
        send(-673, "Example\nhttp://www.example.com/b".getBytes());
        for (int i = 0; i < 100; i++) {
            AppHost.idle(0);
            Cursor c = AppHost.app().getContentResolver().query(BookmarkProvider.CONTENT_URI,
                    new String[] {BookmarkProvider.TITLE}, BookmarkProvider.URL + " = ?",
                    new String[] {"http://www.example.com/b"}, null);
            try {
                if (c.moveToFirst()) {
                    // The title is the part before the newline.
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

    /** The service's state changes reach the browser as broadcasts 7 (state, reason) and 6. */
    @Test
    public void linkStateReachesTheBrowser() throws Exception {
        // One state change produces two broadcasts, 7 and then 6, and both report connected.
        ScreenShareService.manager.changeServiceState(3, 4, "");
        Intent state = awaitBrowserBroadcast(7);
        assertTrue(state.getBooleanExtra("is_connected", false));
        assertTrue(awaitBrowserBroadcast(6).getBooleanExtra("is_connected", false));
    }

    /** Network on/off and stop reach the browser as broadcasts 3 (and 9 for -683) and 4. */
    @Test
    public void networkAndStopCommandsReachTheBrowser() throws Exception {
        send(-682, "ON".getBytes());
        assertTrue(awaitBrowserBroadcast(3).getBooleanExtra("network_changed", false));
        // Cleared so the next wait for broadcast 3 cannot return the ON one again.
        shadowOf(AppHost.app()).clearBroadcastIntents();
        send(-683, "OFF".getBytes());
        assertFalse(awaitBrowserBroadcast(3).getBooleanExtra("network_changed", true));
        awaitBrowserBroadcast(9);
        // A null payload is framed with length -1 and no body.
        send(-684, null);
        awaitBrowserBroadcast(4);
    }
}
