/*
 * Checks the retries of ServerRegistrar.register on a worker thread whose HTTP goes through a
 * loopback proxy. Setup makes the first attempt hit a socket that accepts and closes at once, so
 * attempt 1 fails. One test then starts an app server on that port and expects attempt 2 to
 * register. The other interrupts the worker during the backoff and expects no further attempts.
 */
package com.galvalia.screenshare.gcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.store.GcmAppServer;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.premium.client.R;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;

/** ServerRegistrar's retries: a failed attempt is retried after the backoff; an interrupt ends them. */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class GcmServerRegistrarTest {

    /**
     * An array so the worker's lambda can store the register result.
     */
    private final boolean[] result = new boolean[1];
    private Thread worker;
    private int port;

    /** The first attempt reaches a server that drops the connection. */
    @Before
    public void firstAttemptIsDropped() throws Exception {
        final Application app = AppHost.app();
        worker = new Thread(() -> result[0] = ServerRegistrar.register(app, "reg-1"));
        // Port 0 picks a free port, which is reused for the proxy settings and later for
        // GcmAppServer.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = dropping.getLocalPort();
            // Stops accept from waiting for ever if the worker never connects.
            dropping.setSoTimeout(20000);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            worker.start();
            // Accepting and closing at once drops attempt 1; leaving the try also closes the
            // listener and frees the port.
            dropping.accept().close();
        }
    }

    @After
    public void clearProxy() {
        // Cleared so that later tests do not send HTTP to a port that may no longer listen.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void failedAttemptIsRetriedAfterTheBackoff() throws Exception {
        // Listens on the same port during the backoff, so attempt 2 reaches it through the proxy
        // settings.
        GcmAppServer server = new GcmAppServer(port);
        try {
            worker.join(20000);
            Application app = AppHost.app();
            assertTrue(result[0]);
            assertTrue(server.isRegistered(app.getPackageName(), "reg-1"));
            assertTrue(GCMRegistrar.j(app));
            String log = GcmHelper.getPreference(app, "PREFERENCE_GCM_REGLOG");
            assertTrue(log, log.endsWith("Attempt #1 to register\nFailed to register on attempt 1\n"
                    + "Attempt #2 to register\n" + app.getString(R.string.server_registered)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void interruptDuringTheBackoffEndsTheRetries() throws Exception {
        // Polls for up to 100 × 20 ms = 2 s until the worker is in a timed wait, so the interrupt
        // lands in the backoff sleep rather than in an attempt.
        for (int i = 0; i < 100 && worker.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(20);
        }
        worker.interrupt();
        worker.join(20000);
        Application app = AppHost.app();
        assertFalse(result[0]);
        assertFalse(GCMRegistrar.j(app));
        String log = GcmHelper.getPreference(app, "PREFERENCE_GCM_REGLOG");
        assertTrue(log, log.endsWith("Failed to register on attempt 1\nThread interrupted: abort remaining retries!"));
    }
}
