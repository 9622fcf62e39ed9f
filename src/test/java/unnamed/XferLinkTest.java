/*
 * Runs the started service's packet link against a peer the test plays itself. Before each test,
 * linkUp starts a service process, registers RecordingApp as the app and connects the connection
 * manager's connector to one end of a loopback socket pair, keeping the other end as peer. Tests
 * then exchange frames over peer with write and read, or watch the states and data that arrive in
 * the app's queues. File tests either echo every byte back to the same service, so it both sends
 * and receives, or open a file session on a free port with the selected device pointed at
 * loopback. linkDown disconnects the app, closes peer and resets the connector.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.galvalia.screenshare.IScreenShareService;
import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * The packet link of the started service against a scripted peer on a loopback socket, and the
 * jobs that run over it: dispatch to the registered app, remote intents and file transfer.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class XferLinkTest {

    /**
     * Used as the registered package, its name and both the sending and receiving package in every
     * transfer.
     */
    private static final String APP = "com.example.notes";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IScreenShareService api;
    private ConnectionManager connection;
    /**
     * The test's end of the link; closing it is what the service sees as a lost peer.
     */
    private Socket peer;
    /**
     * JUnit builds a new test instance for each test, so these queues start empty each time.
     */
    private final RecordingApp app = new RecordingApp();

    /** The app on this device: what the service tells it, and where it stores received files. */
    static class RecordingApp extends ScreenShareCallbackStub {
        /**
         * Bytes handed over by onData, one array per frame.
         */
        final BlockingQueue<byte[]> data = new LinkedBlockingQueue<>();
        /**
         * States from onMessage, which the file tests read as the sending side's progress: 0
         * first, then 100 or a negative value at the end.
         */
        final BlockingQueue<Integer> sent = new LinkedBlockingQueue<>();
        /**
         * States from onEvent, read as the receiving side's progress in the same way.
         */
        final BlockingQueue<Integer> received = new LinkedBlockingQueue<>();
        /**
         * Returned by getCallbackInfo for any key; null is the case where the receiving app has
         * nowhere to store a file.
         */
        String storePath;

        @Override public void onEvent(String path, String extra, int state) { received.add(state); }
        @Override public void onData(byte[] bytes) { data.add(bytes); }
        @Override public void onMessage(String path, String extra, int state) { sent.add(state); }
        @Override public void onProgress(int a, int b, int c, String d) { }
        @Override public void onError(String method, int code, String extra) { }
        @Override public void onReady() { }
        @Override public String getCallbackInfo(String key) { return storePath; }
    }

    @Before
    public void linkUp() throws Exception {
        Service service = AppHost.startServiceProcess();
        // a new process has nothing queued for the peer from the last test's, such as its result 102
        synchronized (ScreenShareService.getConnection().outgoingLock) {
            ScreenShareService.getConnection().outgoingPackets.clear();
        }
        // The binder that onBind returns is the AIDL interface, so the tests call the service
        // directly.
        api = (IScreenShareService) service.onBind(new Intent());
        assertTrue(api.registerCallbackWithInfo(app, APP, APP, "notes"));
        connection = ScreenShareService.getConnection();
        connection.setBusy(false);
        DeviceManager.getInstance().networkType = 0;

        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the one
        // connection. Closing the listener at the end of the block leaves the two connected
        // sockets open.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket own = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            // The client Socket's connect already finished through the backlog, so accepting on
            // the same thread doesn't block.
            peer = listener.accept();
            // this side (the client variant) writes 1 and waits for the 2
            peer.getOutputStream().write(2);
            // connect waits for the handshake byte, which is why the 2 is written first; the next
            // line checks the 1 it sent back.
            assertTrue(connection.connector.connect(new Connection(own), "127.0.0.1"));
            assertEquals(1, peer.getInputStream().read());
        }
    }

    @After
    public void linkDown() throws Exception {
        // Teardown order: the app is disconnected first, then the peer is closed, then the
        // connector is reset so the next linkUp connects from a clean state.
        api.disconnect(APP);
        peer.close();
        connection.connector.reset();
    }

    /**
     * Builds one frame and writes it. A String field is sent as UTF-8 bytes, and any other field
     * must be a byte[]. Each field costs a 4-byte length prefix plus its bytes, so write(peer, 8,
     * APP, {7, 8}) gives a length of 4+17 + 4+2 = 27. With no fields the length is 0 and the frame
     * is a bare header, as with write(peer, 10).
     */
    static void write(Socket to, int type, Object... fields) throws Exception {
        List<byte[]> parts = new ArrayList<>();
        int length = 0;
        for (Object field : fields) {
            byte[] bytes = field instanceof String ? ((String) field).getBytes("UTF-8") : (byte[]) field;
            parts.add(bytes);
            length += 4 + bytes.length;
        }
        PacketHeader packet = new PacketHeader();
        // The payload length must be known before any field is written, which is why the first
        // loop only collects the fields.
        packet.setHeader(type, length);
        for (byte[] part : parts) {
            packet.writeInt(part.length);
            packet.writeBytes(part, 0, part.length);
        }
        packet.finishHeader();
        // Only the first limit bytes of the backing array belong to the frame.
        to.getOutputStream().write(packet.buffer.data, 0, packet.buffer.limit);
    }

    /** The next frame of the type; others (such as the register infos) are passed over. */
    private static PacketHeader read(Socket from, int type) throws Exception {
        // A single PacketHeader is refilled for each frame. A false from readPackage, such as at
        // the end of the stream, fails the test. Without a socket timeout, this blocks until a
        // frame of the type arrives.
        PacketHeader packet = new PacketHeader();
        do {
            assertTrue(ConnectionManager.readPackage(packet, from.getInputStream()));
        } while (packet.type != type);
        return packet;
    }

    /** A packet queued just as the sending thread finds nothing to send and goes to wait. */
    @Test
    public void aPacketQueuedAsTheSenderGoesToWaitIsSent() throws Exception {
        // debug is a private static flag, set through reflection so the sending thread writes the
        // log lines the hook below waits for.
        Field debug = ServiceConfig.class.getDeclaredField("debug");
        debug.setAccessible(true);
        debug.set(null, true);
        // Kept so the finally block can put the real log stream back.
        PrintStream log = ShadowLog.stream;
        // the sending thread logs between its look at the queue and its wait: the answer is queued there
        ShadowLog.stream = new PrintStream(new OutputStream() {
            // Characters are gathered until a newline, so each whole log line is matched once.
            final StringBuilder line = new StringBuilder();
            // Once a "receivePackage end" line has been seen, the next "nothing need send wait"
            // line belongs to the sender's idle pass that follows the receive.
            boolean received;
            // Makes sure the extra packet is queued only once.
            boolean queued;

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                String text = line.toString();
                line.setLength(0);
                received |= text.contains("receivePackage end");
                if (received && !queued && text.contains("nothing need send wait")) {
                    queued = true;
                    // This runs on the thread that writes the log line, which is the sending
                    // thread in the gap between finding an empty queue and waiting. The packet is
                    // therefore queued exactly in that gap.
                    connection.handleTickPackage();
                }
            }
        });
        try {
            // The peer's type-10 frame is answered with a type-11 frame. The first read takes that
            // answer. The second read must find the frame queued from the hook within 3 s, or the
            // read timeout fails the test.
            write(peer, 10);
            read(peer, 11);
            peer.setSoTimeout(3000);
            read(peer, 11);
        } finally {
            ShadowLog.stream = log;
            // Restored in finally so later tests run without debug logging.
            debug.set(null, false);
        }
    }

    @Test
    public void framesFlowBothWaysAndTicksAreAnswered() throws Exception {
        write(peer, 10);
        read(peer, 11);

        // A type-8 frame carries the package as a length-prefixed string, then the data length as
        // an int, then the data; here the length is 3.
        assertEquals(1, api.sendData(APP, APP, new byte[] {4, 5, 6}));
        PacketHeader data = read(peer, 8);
        assertEquals(APP, data.readString("UTF-8"));
        byte[] bytes = new byte[data.readInt()];
        data.readBytes(bytes, 0, bytes.length);
        assertArrayEquals(new byte[] {4, 5, 6}, bytes);
    }

    @Test
    public void aLostLinkIsReportedToTheService() throws Exception {
        peer.close();
        // Polls for up to 100 rounds of 50 ms, about 5 s, and stops early once the connection
        // reports stopped.
        for (int i = 0; i < 100 && !connection.stopped; i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        assertTrue(connection.stopped);
    }

    @Test
    public void dataFromThePeerReachesTheRegisteredApp() throws Exception {
        // A type-8 frame from the peer uses the same layout as an outgoing one. poll returns null
        // after 5 s without data, which fails the comparison.
        write(peer, 8, APP, new byte[] {7, 8});
        assertArrayEquals(new byte[] {7, 8}, app.data.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aRemoteIntentIsRebuiltAndStartedByItsStartupExtra() throws Exception {
        // With startup 2 the service delivers the rebuilt intent as a broadcast, which is what the
        // loop below looks for.
        Intent sent = new Intent("com.example.PING").setDataAndType(Uri.parse("content://example/1"), "text/plain")
                .putExtra("startup", 2).putExtra("n", 7);
        write(peer, 7, IntentPacker.packIntent(sent));

        Intent broadcast = null;
        // Searches the app's broadcast list for up to about 5 s and keeps the last intent with the
        // action.
        for (int i = 0; i < 100 && broadcast == null; i++) {
            Thread.sleep(50);
            for (Intent intent : shadowOf(ServiceApplication.instance.app).getBroadcastIntents()) {
                if ("com.example.PING".equals(intent.getAction())) {
                    broadcast = intent;
                }
            }
        }
        assertNotNull(broadcast);
        // Type, data URI and an int extra must all survive being packed and rebuilt.
        assertEquals("text/plain", broadcast.getType());
        assertEquals(Uri.parse("content://example/1"), broadcast.getData());
        assertEquals(7, broadcast.getIntExtra("n", 0));
    }

    /** The peer is this same service: everything written comes back, as the peer's app would answer. */
    private void echoPeer() {
        // Copies each chunk read from peer back to it, so the frames the service sends come back
        // as though a peer had sent them. The loop ends when read returns -1, or on the exception
        // that closing the socket causes.
        Thread echo = new Thread(() -> {
            try {
                InputStream in = peer.getInputStream();
                OutputStream out = peer.getOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception closed) {
            }
        });
        // A daemon thread doesn't keep the JVM alive after the tests end.
        echo.setDaemon(true);
        echo.start();
    }

    private File fileOf(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the contents the same on every run for a given size.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Collects states until it sees 100 or a negative state, or until 30 s pass with none. In that
     * last case it returns what it has, which may be an empty list, and the get(0) in
     * assertRunsFromZeroTo then throws.
     */
    private static List<Integer> statesUntilEnd(BlockingQueue<Integer> queue) throws InterruptedException {
        List<Integer> states = new ArrayList<>();
        Integer state;
        while ((state = queue.poll(30, TimeUnit.SECONDS)) != null) {
            states.add(state);
            if (state == 100 || state < 0) {
                break;
            }
        }
        return states;
    }

    /**
     * Checks only the first and last states; the whole list is printed as the failure message.
     */
    private static void assertRunsFromZeroTo(int end, List<Integer> states) {
        assertEquals(states.toString(), Integer.valueOf(0), states.get(0));
        assertEquals(states.toString(), Integer.valueOf(end), states.get(states.size() - 1));
    }

    @Test
    public void aFileGoesOverBluetoothPacketsWithProgress() throws Exception {
        // With the echo running, the same service receives its own file packets and stores them at
        // storePath.
        echoPeer();
        File source = fileOf(150 * 1024);
        File target = folder.newFile();
        app.storePath = target.getPath();

        FileTransferTask info = new FileTransferTask(APP, APP, source.getPath(), "notes/a.bin", "x");
        assertTrue(ScreenShareService.getFileTransfer().packetTransfer.sendFile(info));

        // Both sides must report the whole run from 0 to 100, and the stored bytes must equal the
        // source.
        assertRunsFromZeroTo(100, statesUntilEnd(app.sent));
        assertRunsFromZeroTo(100, statesUntilEnd(app.received));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aFileTheReceivingAppHasNoPlaceForEndsInAnError() throws Exception {
        echoPeer();
        app.storePath = null;

        FileTransferTask info = new FileTransferTask(APP, APP, fileOf(1024).getPath(), "notes/c.bin", "z");
        // With storePath null, sendFile returns false, and the sending states start at 0 and end
        // at -999.
        assertFalse(ScreenShareService.getFileTransfer().packetTransfer.sendFile(info));

        assertRunsFromZeroTo(-999, statesUntilEnd(app.sent));
    }

    /** The peer as discovery lists it: on Wi-Fi its wifiAddress is its address. */
    private static void selectPeerAtLoopback() throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.address = "peer-1";
        device.name = "peer";
        device.wifiAddress = "127.0.0.1";
        // deviceInfoList is private, so the device is added through reflection and a raw List.
        Field list = DeviceManager.class.getDeclaredField("deviceInfoList");
        list.setAccessible(true);
        ((List) list.get(DeviceManager.getInstance())).add(device);
        // Selected by its address, "peer-1".
        DeviceManager.getInstance().setSelectedDeviceId("peer-1");
    }

    /**
     * Other runs on this machine may hold the file port, so this run's file session listens on a
     * free one, which the sender then dials as well.
     */
    private static void fileSessionOnAFreePort() throws Exception {
        int port;
        // Binding port 0 and closing the socket again gives a port that was free a moment ago.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServiceConfig.setDiscoveryPort(port);
        FileTransferManager transfer = ScreenShareService.getFileTransfer();
        // A new SessionManager replaces the connector so the listener uses the port just set.
        transfer.connector = new SessionManager(transfer);
        transfer.connector.start();
        // Waits up to 100 × 20 ms, about 2 s, until a connect succeeds; each probe socket is
        // closed at once. If no connect succeeds, it returns without an error.
        for (int i = 0; i < 100; i++) {
            try (Socket listening = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void aFileGoesOverTheWifiFileSocketWithProgress() throws Exception {
        selectPeerAtLoopback();
        fileSessionOnAFreePort();
        File source = fileOf(100 * 1024);
        File target = folder.newFile();
        app.storePath = target.getPath();

        assertEquals(0, api.registerDevice(APP, APP, source.getPath(), "notes/b.bin", "y"));

        assertRunsFromZeroTo(100, statesUntilEnd(app.sent));
        assertRunsFromZeroTo(100, statesUntilEnd(app.received));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void fileBytesThatComeWithTheHeaderAreStored() throws Exception {
        fileSessionOnAFreePort();
        File target = folder.newFile();
        app.storePath = target.getPath();
        // A header that names the package, the remote path and TOTAL_LENGTH 6, which matches "abc"
        // plus "def". It ends with the "\r\n<!rm>\r\n\r\n" terminator.
        String header = "[{\"SENDFILE_VERSION\":\"v0.1.2\",\"PACKAGE_NAME\":\"" + APP + "\",\"REMOTE_PATH\":\"notes/f.bin\","
                + "\"EXTRA_INFO\":\"t\",\"TOTAL_LENGTH\":6,\"ZIP_REMOTE_PATH\":\"\",\"REG_PACKAGE_NAME\":\"" + APP + "\"}]"
                + "\r\n<!rm>\r\n\r\n";

        try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), ServiceConfig.getDiscoveryPort())) {
            // The header and the first bytes go in one write, so the session has to keep the bytes
            // that arrive in the same read as the header.
            sender.getOutputStream().write((header + "abc").getBytes("UTF-8"));
            // A single byte 1 comes back after the first part, and another after the rest once
            // output is shut down.
            assertEquals(1, sender.getInputStream().read());
            sender.getOutputStream().write("def".getBytes("UTF-8"));
            sender.shutdownOutput();
            assertEquals(1, sender.getInputStream().read());
        }
        assertEquals("abcdef", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void aZipIsNamedInTheServiceFilesWhenExternalStorageCannotBeWritten() throws Exception {
        // tmpZipDir is a private static field, read through reflection.
        Field dir = FileTransferManager.class.getDeclaredField("tmpZipDir");
        dir.setAccessible(true);
        // a file where a folder of the path belongs: the folder can't be made
        File blocked = new File((String) dir.get(null)).getParentFile();
        // Deletes any existing tree in reverse order, so children are removed before their
        // folders.
        if (blocked.exists()) {
            try (Stream<Path> all = Files.walk(blocked.toPath())) {
                all.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        blocked.getParentFile().mkdirs();
        // A plain file now sits where the folder must go, so the zip folder can't be made.
        assertTrue(blocked.createNewFile());
        try {
            // For "/a/b/photo.jpg" with extra "x", the name must start with the app's files folder
            // plus "/photo.jpg_x_tmp_".
            String zip = ScreenShareService.getFileTransfer().getZipFileName("/a/b/photo.jpg", "x");
            assertTrue(zip, zip.startsWith(ServiceApplication.instance.app.getFilesDir().getPath() + "/photo.jpg_x_tmp_"));
        } finally {
            // Removed again so later tests can create the folder.
            blocked.delete();
        }
    }

    @Test
    public void aZippedFileIsUnzippedWhereTheReceivingAppKeepsIt() throws Exception {
        selectPeerAtLoopback();
        fileSessionOnAFreePort();
        File source = fileOf(64 * 1024);
        File target = folder.newFile();
        // the receiving app keeps the file under the path the sender names
        app.storePath = target.getPath();

        // The target path is passed as the remote path, so the file that is unzipped must end up
        // at target.
        assertEquals(0, api.startRemoteSession(APP, APP, source.getPath(), target.getPath(), "w"));

        assertRunsFromZeroTo(100, statesUntilEnd(app.sent));
        assertRunsFromZeroTo(100, statesUntilEnd(app.received));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aFileInFlightCanBeCancelled() throws Exception {
        selectPeerAtLoopback();
        fileSessionOnAFreePort();
        // 2 MiB keeps the transfer running long enough for the cancel to reach it mid-flight.
        File source = fileOf(2 * 1024 * 1024);
        app.storePath = folder.newFile().getPath();

        assertEquals(0, api.registerDevice(APP, APP, source.getPath(), "notes/e.bin", "u"));
        // The cancel is sent only after the sending side has reported 0.
        assertEquals(Integer.valueOf(0), app.sent.poll(30, TimeUnit.SECONDS));
        // Cancelled with the same arguments that registered it.
        assertEquals(0, api.unregisterDevice(APP, APP, source.getPath(), "notes/e.bin", "u"));

        // the receiving side sees the file end short; the sending app hears of no end
        List<Integer> received = statesUntilEnd(app.received);
        assertTrue(received.toString(), received.get(received.size() - 1) < 0);
        assertFalse(app.sent.toString(), app.sent.contains(100));
    }

    @Test
    public void aFileQueuedWhileTheLinkIsDownCanBeCancelled() throws Exception {
        // Resetting the connector leaves no link, so the file can only be queued.
        connection.connector.reset();
        File source = fileOf(1024);

        // Queuing still returns 0, the first cancel returns 0, and a second cancel of the same
        // file finds nothing and returns -1.
        assertEquals(0, api.registerDevice(APP, APP, source.getPath(), "notes/d.bin", "v"));
        assertEquals(0, api.unregisterDevice(APP, APP, source.getPath(), "notes/d.bin", "v"));
        assertEquals(-1, api.unregisterDevice(APP, APP, source.getPath(), "notes/d.bin", "v"));
    }
}
