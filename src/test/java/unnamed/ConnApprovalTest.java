package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.ServiceApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The phone's side (server variant): a first pairing waits for the user's answer in the request
 * dialog; declined, the tablet is told so, accepted, both ends are linked and the pair is saved.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
@Config(application = Application.class)
public class ConnApprovalTest {
	@Before
	public void boot() throws Exception {
		// Each test gets a freshly booted service with this Wi-Fi address.
		ConnPeer.bootServer("02:00:00:00:00:01");
	}

	@Test
	public void firstPairingWaitsForTheUser() throws Exception {
		ConnPeer.sendDatagram("127.0.0.2", 8881, ConnPeer.datagram("Tablet2", "tablet2-id", ConnPeer.VERSION, false));
		// The device must be listed before it dials, or the request has no device to show.
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet2-id") != null));
		Application app = ServiceApplication.instance.app;

		// declined
		try (Socket socket = ConnPeer.dial("127.0.0.2")) {
			waitForUser(socket, app);
			ScreenShareService.startUpdateThread(false);
			assertEquals(2, ConnPeer.readAnswer(socket.getInputStream()));
			// After answer 2 the service closes the socket, so the next read hits end of stream.
			assertEquals(-1, socket.getInputStream().read());
		}
		// Clears the busy flag that waitForUser set for the dialog before the second request.
		ServiceApplication.instance.coreManager.setBusy(false);

		// accepted
		Socket link = ConnPeer.dial("127.0.0.2");
		waitForUser(link, app);
		ScreenShareService.startUpdateThread(true);
		InputStream in = link.getInputStream();
		OutputStream out = link.getOutputStream();
		assertEquals(1, ConnPeer.readAnswer(in));
		ConnPeer.sendJson(out, "{\"confirmAuthReqResult\":3}");
		// Byte 1 from the tablet is answered with byte 2, which completes the link.
		out.write(1);
		assertEquals(2, in.read());
		ServiceApplication.instance.coreManager.setBusy(false);
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
		assertEquals("tablet2-id", DeviceManager.getInstance().getSelectedDeviceId());
		// A newly accepted pair is listed with type 1.
		assertEquals(1, DeviceManager.getInstance().fetchDeviceInfo("tablet2-id").type);
		assertTrue(readPaired(app).contains("tablet2-id"));
		link.close();
	}

	/** The request is answered "wait", the user's dialog is opened and shows. */
	private static void waitForUser(Socket socket, Application app) throws Exception {
		// The first answer must be 2, the wait answer, because the tablet is not yet paired.
		ConnPeer.sendAuthRequest(socket.getOutputStream(), 5, ConnPeer.VERSION);
		assertEquals(2, ConnPeer.readJson(socket.getInputStream()).getInt("result"));
		ConnPeer.sendInt(socket.getOutputStream(), 19, 1);
		assertTrue(ConnPeer.await(() -> ScreenShareService.isCommunicating()));
		// The request dialog must be started for this device.
		Intent dialog = ConnPeer.startedRequest(app);
		assertEquals("tablet2-id", dialog.getStringExtra("deviceId"));
		// the dialog shows
		ServiceApplication.instance.coreManager.setBusy(true);
	}

	private static String readPaired(Application app) throws Exception {
		// Reads the whole pairing file as UTF-8.
		try (InputStream in = app.openFileInput("paired.data")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
