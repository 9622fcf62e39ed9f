/*
 * Checks the service's binder API through ScreenShareServiceProxy. One test registers a callback
 * over the binder from onBind and follows the registration into the service's tables, the
 * active-app list and the outgoing packet queue, then takes it back. The other wraps an anonymous
 * RemoteApiImpl so that each proxy call must reach its override and return that override's value.
 * lastRegisterInfos reads the service's outgoing queue while holding its lock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.galvalia.screenshare.IScreenShareService;
import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ScreenShareServiceProxy;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.host.SvcServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The service's binder API as another process reaches it: ScreenShareServiceProxy over the binder
 * that ScreenShareService.onBind hands out (RemoteApiImpl).
 */
@RunWith(HostRunner.class)
public class ClientRemoteApiTest {

    /**
     * A do-nothing callback used only so that a registration has something to hold; other classes
     * reuse it.
     */
    static class Callback extends ScreenShareCallbackStub {
        public void onEvent(String source, String content, int type) {
        }

        public void onData(byte[] data) {
        }

        public void onMessage(String source, String content, int type) {
        }

        public void onProgress(int status, int type, int code, String message) {
        }

        public void onError(String source, int code, String message) {
        }

        public void onReady() {
        }

        public String getCallbackInfo(String key) {
            return null;
        }
    }

    /** The last register infos queued for the peer, read as the peer's PackageHandler reads type 2. */
    private static String lastRegisterInfos() {
        ConnectionManager link = ScreenShareService.getConnection();
        // Holding outgoingLock keeps the queue from changing while it is scanned.
        synchronized (link.outgoingLock) {
            // Scans from the newest packet backwards with no lower bound, so a type 2 packet must
            // be queued.
            for (int i = link.outgoingPackets.size() - 1; ; i--) {
                PacketHeader packet = (PacketHeader) link.outgoingPackets.get(i);
                if (packet.type == 2) {
                    // Rewinds the read position so the string is read from the body start, even if
                    // the packet was read before.
                    packet.reset();
                    return packet.readString("UTF-8");
                }
            }
        }
    }

    @Test
    public void registrationIsKeptMarkedActiveAndSentToThePeer() throws Exception {
        Service service = SvcServiceProcess.start();
        IScreenShareService api = new ScreenShareServiceProxy(
                service.onBind(new Intent(AppHost.app(), ScreenShareService.class)));

        // Arguments are the local package, the remote package and the info string kept for it.
        assertTrue(api.registerCallbackWithInfo(new Callback(), "pkg.tablet", "pkg.phone", "{\"b_version\":3}"));

        ConnectionInfo info = ScreenShareService.findRegisterInfoByPackage("pkg.tablet");
        assertEquals("pkg.phone", info.remotePackageName);
        assertEquals("{\"b_version\":3}", info.info);
        assertTrue(ScreenShareService.manager.isAppActive("pkg.tablet"));
        // The peer keeps what it receives; here the same service plays the peer.
        String sent = lastRegisterInfos();
        assertTrue(sent, sent.contains("pkg.tablet"));
        // Feeding the sent infos back makes this same service act as the receiving peer.
        ScreenShareService.onSendRegisterInfos(sent);
        assertEquals("{\"b_version\":3}", api.getRemoteName("pkg.tablet"));
        // Registered, but no link to the peer yet.
        assertFalse(api.isAuthorized("pkg.tablet", "pkg.phone"));
        // Sending data with no link to the peer returns -1.
        assertEquals(-1, api.sendData("pkg.tablet", "pkg.phone", new byte[] {1}));

        assertEquals(0, api.disconnect("pkg.tablet"));
        assertNull(ScreenShareService.findRegisterInfoByPackage("pkg.tablet"));
        assertFalse(ScreenShareService.manager.isAppActive("pkg.tablet"));
        String left = lastRegisterInfos();
        assertFalse(left, left.contains("pkg.tablet"));
        // A second disconnect finds nothing registered and returns -1.
        assertEquals(-1, api.disconnect("pkg.tablet"));
    }

    /** unnamed.ScreenShareStub, not com.galvalia.screenshare.ScreenShareStub, fixes codes 16-18 and 23. */
    @Test
    public void proxyCodesReachTheMethodsOfTheServiceStub() throws Exception {
        // Each override returns a distinctive value, so a call routed to the wrong method would
        // not pass.
        IScreenShareService api = new ScreenShareServiceProxy(new RemoteApiImpl(null, null) {
            @Override
            public int setDisplayMode(String session, String mode) {
                return 16;
            }

            @Override
            public int updateSession(String session, String token) {
                return 23;
            }

            @Override
            public boolean isAuthorized(String session, String target) {
                return true;
            }

            @Override
            public boolean isSupported(String session, String feature) {
                return false;
            }
        });
        assertEquals(16, api.setDisplayMode("a", "b"));
        assertEquals(23, api.updateSession("a", "b"));
        assertTrue(api.isAuthorized("a", "b"));
        assertFalse(api.isSupported("a", "b"));
    }
}
