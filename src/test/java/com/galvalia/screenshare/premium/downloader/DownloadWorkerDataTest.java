package com.galvalia.screenshare.premium.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;

@RunWith(HostRunner.class)
public class DownloadWorkerDataTest {

    /** A 404 is a completed status: the download fails at once, with the reason, and is not retried. */
    @Test
    public void clientErrorAbortsWithoutRetry() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            DownloadTask task = new DownloadTask(AppHost.app(), "http://127.0.0.1:" + server.getAddress().getPort() + "/gone",
                    "TestAgent", null, "application/octet-stream", null, 0);
            task.startWorker();
            for (int i = 0; i < 200 && !task.isFinished(); i++) {
                Thread.sleep(50);
            }
            assertTrue(task.isAborted());
            assertFalse(task.isSuccessful());
            assertEquals(404, task.statusCode);
            assertEquals(1, task.attempts);
            assertTrue(task.getErrorMessage().startsWith("404"));
        } finally {
            server.stop(0);
        }
    }
}
