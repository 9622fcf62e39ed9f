/*
 * Runs DownloadTask workers against a local com.sun HttpServer to check two behaviours. A 404 ends
 * the download at once as aborted, after one attempt, with the status at the start of its error
 * message. While a reply is held back, the in-progress notification shows its title and a file
 * path ending in the Content-Disposition filename. The worker runs on its own thread, so each test
 * polls from the test thread and stops the server in a finally block.
 */
package com.galvalia.screenshare.premium.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(HostRunner.class)
public class DownloadWorkerDataTest {

    /** A 404 is a completed status: the download fails at once, with the reason, and is not retried. */
    @Test
    public void clientErrorAbortsWithoutRetry() throws Exception {
        // Port 0 makes the OS pick a free loopback port, read back through getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends no body, so the worker gets only the status line and headers.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            DownloadTask task = new DownloadTask(AppHost.app(), "http://127.0.0.1:" + server.getAddress().getPort() + "/gone",
                    "TestAgent", null, "application/octet-stream", null, 0);
            task.startWorker();
            // Waits up to 200 times 50 ms, 10 seconds, for the worker; the assertions still run
            // after a timeout and fail then.
            for (int i = 0; i < 200 && !task.isFinished(); i++) {
                Thread.sleep(50);
            }
            assertTrue(task.isAborted());
            assertFalse(task.isSuccessful());
            assertEquals(404, task.statusCode);
            // A single attempt shows the 404 was not retried.
            assertEquals(1, task.attempts);
            assertTrue(task.getErrorMessage().startsWith("404"));
        } finally {
            server.stop(0);
        }
    }

    /** While the file comes in, the "Downloading" notification names the file it is written to. */
    @Test
    public void downloadingNotificationNamesTheFile() throws Exception {
        // Holds the server's reply until the notification has been read, so the download is still
        // in progress while it is inspected.
        final CountDownLatch seen = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The wait is capped at 10 seconds so the handler thread cannot block for good; an
                // interrupt just lets the reply go.
                seen.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // Declares 10 bytes and writes exactly 10 zero bytes, so the body matches the declared
            // length.
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        server.start();
        try {
            DownloadTask task = new DownloadTask(AppHost.app(), "http://127.0.0.1:" + server.getAddress().getPort() + "/get",
                    "TestAgent", "attachment; filename=\"report.bin\"", "application/octet-stream", null, 0);
            task.startWorker();
            NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls until any notification is posted, then takes the first one as the downloading
            // notification.
            for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
                Thread.sleep(50);
            }
            Notification downloading = shadowOf(nm).getAllNotifications().get(0);
            seen.countDown();
            assertEquals(AppHost.app().getString(R.string.DownloadNotification_DownloadInProgress), shadowOf(downloading).getContentTitle().toString());
            // Content text is read as a path and only its last element is compared, so the
            // download directory may vary.
            assertEquals("report.bin", new File(String.valueOf(shadowOf(downloading).getContentText())).getName());
        } finally {
            // A second countDown on a latch already at zero does nothing; it matters only when a
            // failure came before the first, so the server thread is still released.
            seen.countDown();
            server.stop(0);
        }
    }
}
