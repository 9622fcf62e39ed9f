package com.galvalia.screenshare.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.galvalia.screenshare.IScreenShareService;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.activity.BrowserApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The tablet browses through the phone: a request to the tablet's local proxy port 6320 travels
 * as frames over the app-data channel to the phone, which dials the proxy (a loopback server here)
 * and carries the answer back. The tablet is the app's own client, started with the app; the
 * phone is a second client in this JVM. Their service is a relay that hands each frame sent by
 * one client to the other's callback, as the link does.
 */
@RunWith(HostRunner.class)
public class ClientTunnelTest {
    private ScreenShareClient tablet;
    private ScreenShareClient phone;
    private ServerSocket proxy;

    /** A bound service that delivers sendData to the peer's callback. */
    private static IBinder relayTo(final ScreenShareClient peer) {
        Binder binder = new Binder();
        IScreenShareService relay = (IScreenShareService) Proxy.newProxyInstance(
                IScreenShareService.class.getClassLoader(), new Class<?>[] {IScreenShareService.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "sendData":
                            peer.callback.onData((byte[]) args[2]);
                            return 1;
                        case "asBinder":
                            return binder;
                        case "isAuthorized":
                        case "registerCallbackWithInfo":
                            return true;
                        default:
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        binder.attachInterface(relay, "com.galvalia.screenshare.IScreenShareService");
        return binder;
    }

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.disconnectDataClient();
        }
        if (proxy != null) {
            proxy.close();
        }
    }

    @Test
    public void requestToTheTabletPortIsAnsweredThroughThePhone() throws Exception {
        proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String[] requestLine = new String[1];
        Thread server = new Thread(() -> {
            try (Socket s = proxy.accept()) {
                InputStream in = s.getInputStream();
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) >= 0 && c != '\n') {
                    line.append((char) c);
                }
                requestLine[0] = line.toString().trim();
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();

        tablet = BrowserApplication.instance.connection;
        phone = new ScreenShareClient(AppHost.app(), "com.galvalia.screenshare.premium.server",
                "com.galvalia.screenshare.premium.client", "{}");
        tablet.onBound(relayTo(phone));
        phone.onBound(relayTo(tablet));
        assertTrue(phone.transit.startClient(phone, "127.0.0.1", proxy.getLocalPort()));

        Socket browser = connect(tablet.getProxyPort());
        browser.setSoTimeout(10000);
        browser.getOutputStream().write(
                "GET http://www.example.com/ HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        InputStream in = browser.getInputStream();
        byte[] chunk = new byte[1024];
        int n;
        // The phone's proxy socket closes after the answer and the tablet closes the browser's.
        while ((n = in.read(chunk)) >= 0) {
            answer.write(chunk, 0, n);
        }
        browser.close();
        server.join(5000);

        assertEquals("GET http://www.example.com/ HTTP/1.0", requestLine[0]);
        assertTrue(answer.toString("US-ASCII"), answer.toString("US-ASCII").endsWith("\r\n\r\nhello"));
    }

    /** A second tunnel's listeners find the tablet's ports taken; stopped, they quit cleanly all the same. */
    @Test
    public void listenersWhosePortIsTakenQuitWhenStopped() throws Exception {
        connect(BrowserApplication.instance.connection.getProxyPort()).close();
        ScreenShareClient second = new ScreenShareClient(AppHost.app(), "com.example.a", "com.example.b", "{}");
        assertTrue(second.transit.startServer(second));
        Thread.sleep(300);
        second.disconnectDataClient();

        long quits = 0;
        for (int i = 0; i < 40 && quits < 2; i++) {
            Thread.sleep(100);
            quits = ShadowLog.getLogsForTag(ScreenShareClient.TAG).stream()
                    .filter(item -> item.msg.startsWith("transit 3 1")).count();
        }
        assertEquals(2, quits);
    }

    /** The tablet's listener starts on its own thread: connect once it accepts. */
    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
