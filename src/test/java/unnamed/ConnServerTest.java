package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.ServiceApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The phone's side (server variant) against a scripted tablet on loopback: discovery and its
 * version gate, the refusal of another major version, the remembered pair accepted at once, a
 * request from another device dropped while linked, the peer's disconnect and forget acted on, and
 * the turn-off sent to the peer. The steps run in name order on one
 * service process.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnServerTest {
	private static boolean booted = false;
	private static Socket link;

	@Before
	public void bootOnce() throws Exception {
		if (booted) {
			return;
		}
		// The tablet 127.0.0.1 is remembered from an earlier pairing.
		String paired = "{\"ServiceName\":\"Phone\",\"ServiceID\":\"phone-id\",\"SelectedDeviceID\":\"\","
				+ "\"ServiceNetworkType\":0,\"recordList\":[{\"mDeviceName\":\"Tablet\",\"mDeviceID\":\"tablet-id\","
				+ "\"mAddressWifi\":\"127.0.0.1\",\"mAddressBT\":\"\",\"mLastConnectedTime\":1,\"mState\":4}]}";
		try (FileOutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("paired.data", 0)) {
			out.write(paired.getBytes(StandardCharsets.UTF_8));
		}
		ConnPeer.bootServer("02:00:00:00:00:01");
		booted = true;
	}

	private static Socket dial(String from) throws Exception {
		for (int i = 0; ; i++) {
			Socket socket = new Socket();
			try {
				socket.bind(new InetSocketAddress(from, 0));
				socket.connect(new InetSocketAddress("127.0.0.1", 8883), 2000);
				socket.setSoTimeout(15000);
				return socket;
			} catch (java.io.IOException e) {
				socket.close();
				if (i > 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void a_discoveryAnswersAndListsThePeerOfTheSameMajorVersion() throws Exception {
		try (DatagramSocket reply = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8880))) {
			reply.setSoTimeout(10000);
			ConnPeer.sendDatagram("127.0.0.3", 8881, ConnPeer.datagram("Old", "old-id", "ScreenShare V2.0.5", false));
			Thread.sleep(300);
			ConnPeer.sendDatagram("127.0.0.1", 8881, ConnPeer.datagram("Tablet", "tablet-id", ConnPeer.VERSION, true));
			JSONObject answer = new JSONObject(ConnPeer.receiveDatagram(reply));
			assertEquals("phone-id", answer.getString("myID"));
			assertFalse(answer.getBoolean("needReturn"));
			assertEquals(ConnPeer.VERSION, answer.getString("myVersionName"));
		}
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet-id") != null));
		DeviceInfo tablet = DeviceManager.getInstance().fetchDeviceInfo("tablet-id");
		assertEquals("Tablet", tablet.name);
		assertEquals("127.0.0.1", tablet.alias);
		assertEquals(4, tablet.type);
		assertNull(DeviceManager.getInstance().fetchDeviceInfo("old-id"));
	}

	@Test
	public void b_requestOfAnotherMajorVersionIsRefused() throws Exception {
		try (Socket socket = dial("127.0.0.1")) {
			ConnPeer.sendAuthRequest(socket.getOutputStream(), 3, "ScreenShare V2.0.5");
			JSONObject resp = ConnPeer.readJson(socket.getInputStream());
			assertEquals(3, resp.getInt("result"));
			assertEquals(2, resp.getInt("reason"));
		}
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
	}

	@Test
	public void c_rememberedPairIsAcceptedAtOnce() throws Exception {
		relink();
		assertEquals("tablet-id", DeviceManager.getInstance().getSelectedDeviceId());
		assertEquals(1, DeviceManager.getInstance().fetchDeviceInfo("tablet-id").type);
	}

	@Test
	public void d_requestWhileLinkedToAnotherDeviceIsDropped() throws Exception {
		ConnPeer.sendDatagram("127.0.0.2", 8881, ConnPeer.datagram("Tablet2", "tablet2-id", ConnPeer.VERSION, false));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet2-id") != null));
		try (Socket socket = dial("127.0.0.2")) {
			ConnPeer.sendAuthRequest(socket.getOutputStream(), 5, ConnPeer.VERSION);
			assertEquals(-1, socket.getInputStream().read());
		}
		assertEquals(3, ScreenShareManager.getInstance().getServiceState());
		assertEquals("tablet-id", DeviceManager.getInstance().getSelectedDeviceId());
	}

	@Test
	public void e_disconnectFromThePeerEndsTheLink() throws Exception {
		link.getOutputStream().write(ConnPeer.frame(3, new byte[0]));
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
		assertFalse(ScreenShareService.getConnection().isConnected());
		InputStream in = link.getInputStream();
		while (in.read() != -1) {
			// ticks and results sent before the link closed
		}
		link.close();
	}
	private static void relink() throws Exception {
		link = dial("127.0.0.1");
		InputStream in = link.getInputStream();
		OutputStream out = link.getOutputStream();
		ConnPeer.sendAuthRequest(out, 3, ConnPeer.VERSION);
		assertEquals(1, ConnPeer.readJson(in).getInt("result"));
		ConnPeer.sendInt(out, 18, 1);
		out.write(1);
		assertEquals(2, in.read());
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
	}

	@Test
	public void f_turningTheServiceOffTellsThePeer() throws Exception {
		relink();
		ServiceApplication.instance.coreManager.setDiscovery(false);
		ConnPeer.readFrame(link.getInputStream(), 5);
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
		assertFalse(ScreenShareManager.getInstance().isOn());
		link.close();
		ServiceApplication.instance.coreManager.setDiscovery(true);
		ConnPeer.sendDatagram("127.0.0.1", 8881, ConnPeer.datagram("Tablet", "tablet-id", ConnPeer.VERSION, false));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet-id") != null));
	}

	@Test
	public void g_forgetFromThePeerRemovesThePair() throws Exception {
		relink();
		link.getOutputStream().write(ConnPeer.frame(4, new byte[0]));
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1
				&& DeviceManager.getInstance().fetchDeviceInfo("tablet-id") == null));
		try (InputStream in = ServiceApplication.instance.app.openFileInput("paired.data")) {
			JSONObject paired = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(0, paired.getJSONArray("recordList").length());
		}
		link.close();
	}
}
