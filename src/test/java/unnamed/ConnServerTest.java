package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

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
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The phone's side (server variant) against a scripted tablet on loopback: discovery and its
 * version gate, the refusal of another major version or of a version longer than its frame, the
 * remembered pair accepted at once, a link after one dead by its ticks kept up, a connected state
 * without a link dropped, a request from another device dropped while linked, the peer's disconnect
 * and forget acted on, the turn-off and network switch sent to the peer, and the watchdog dropping
 * the link in flight mode.
 * The steps run in name order on one service process, each from an unlinked state.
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
			// Robolectric resets the radios between tests; the service keeps its first context.
			// The 2 s watchdog sees them back before the step begins.
			ConnPeer.wifiOn(ServiceApplication.instance.app, "02:00:00:00:00:01");
			ConnPeer.idleFor(2500);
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
		assertEquals("127.0.0.1", tablet.wifiAddress);
		assertEquals(4, tablet.type);
		assertNull(DeviceManager.getInstance().fetchDeviceInfo("old-id"));
	}

	@Test
	public void b_requestOfAnotherMajorVersionIsRefused() throws Exception {
		try (Socket socket = ConnPeer.dial("127.0.0.1")) {
			ConnPeer.sendAuthRequest(socket.getOutputStream(), 3, "ScreenShare V2.0.5");
			JSONObject resp = ConnPeer.readJson(socket.getInputStream());
			assertEquals(3, resp.getInt("result"));
			assertEquals(2, resp.getInt("reason"));
		}
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
	}

	@Test
	public void bb_requestWhoseVersionOutrunsItsFrameIsRefused() throws Exception {
		try (Socket socket = ConnPeer.dial("127.0.0.1")) {
			byte[] payload = java.nio.ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN)
					.putInt(3).putInt(0).putInt(Integer.MAX_VALUE).array();
			socket.getOutputStream().write(ConnPeer.frame(16, payload));
			assertEquals(3, ConnPeer.readJson(socket.getInputStream()).getInt("result"));
		}
	}

	@Test
	public void c_rememberedPairIsAcceptedAtOnceUntilThePeerDisconnects() throws Exception {
		relink();
		assertEquals("tablet-id", DeviceManager.getInstance().getSelectedDeviceId());
		assertEquals(1, DeviceManager.getInstance().fetchDeviceInfo("tablet-id").type);
		link.getOutputStream().write(ConnPeer.frame(3, new byte[0]));
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1
				&& !ScreenShareService.getConnection().isConnected()));
		InputStream in = link.getInputStream();
		while (in.read() != -1) {
			// ticks and results sent before the link closed
		}
		link.close();
	}

	@Test
	public void cc_linkAfterOneDeadByItsTicksStaysUp() throws Exception {
		ConnectionManager connection = ScreenShareService.getConnection();
		// the tablet answers no tick: with ticks 0.2 s apart the link is dead within seconds
		connection.tickInterval = 200;
		relink();
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
		link.close();
		connection.tickInterval = 5000;
		relink();
		ConnPeer.idleFor(2500);
		assertEquals(3, ScreenShareManager.getInstance().getServiceState());
		link.close();
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
	}

	@Test
	public void cd_connectedStateWithoutALinkIsDroppedByTheTickCheck() throws Exception {
		ScreenShareManager.getInstance().changeServiceState(3, 4, "");
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
	}

	@Test
	public void d_requestWhileLinkedToAnotherDeviceIsDropped() throws Exception {
		relink();
		ConnPeer.sendDatagram("127.0.0.2", 8881, ConnPeer.datagram("Tablet2", "tablet2-id", ConnPeer.VERSION, false));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet2-id") != null));
		try (Socket socket = ConnPeer.dial("127.0.0.2")) {
			ConnPeer.sendAuthRequest(socket.getOutputStream(), 5, ConnPeer.VERSION);
			assertEquals(-1, socket.getInputStream().read());
		}
		assertEquals(3, ScreenShareManager.getInstance().getServiceState());
		assertEquals("tablet-id", DeviceManager.getInstance().getSelectedDeviceId());
		// the link lost
		link.close();
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
	}

	private static void relink() throws Exception {
		link = ConnPeer.linkRememberedTablet();
	}

	@Test
	public void e_turningTheServiceOffTellsThePeer() throws Exception {
		relink();
		ServiceApplication.instance.coreManager.switchService(false);
		ConnPeer.readFrame(link.getInputStream(), 5);
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
		assertFalse(ScreenShareManager.getInstance().isOn());
		link.close();
		ServiceApplication.instance.coreManager.switchService(true);
		ConnPeer.sendDatagram("127.0.0.1", 8881, ConnPeer.datagram("Tablet", "tablet-id", ConnPeer.VERSION, false));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet-id") != null));
	}

	@Test
	public void f_flightModeDropsTheLink() throws Exception {
		relink();
		ContentResolver resolver = ServiceApplication.instance.app.getContentResolver();
		Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1
				&& !ScreenShareService.getConnection().isConnected()));
		assertTrue(ServiceApplication.instance.coreManager.airplaneModeOn);
		link.close();
		Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
		assertTrue(ConnPeer.await(() -> !ServiceApplication.instance.coreManager.airplaneModeOn));
	}

	@Test
	public void g_networkSwitchTellsThePeer() throws Exception {
		relink();
		InputStream in = link.getInputStream();
		// the switch waits for the link to end, which the main looper's events bring about
		Thread user = new Thread(() -> ScreenShareManager.getInstance().setNetworkType(1));
		user.start();
		ConnPeer.readFrame(in, 6);
		assertTrue(ConnPeer.await(() -> !user.isAlive()));
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
		assertEquals(1, ScreenShareManager.getInstance().getNetworkType());
		assertEquals(1, DeviceUtils.getDeviceType(ServiceApplication.instance.app));
		link.close();

		// and back to Wi-Fi, as the switch's dialog does it: the listeners restart for the type
		ScreenShareManager.getInstance().setNetworkType(0);
		ScreenShareManager.getInstance().resetConnectionEnv();
		ConnPeer.sendDatagram("127.0.0.1", 8881, ConnPeer.datagram("Tablet", "tablet-id", ConnPeer.VERSION, false));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet-id") != null));
	}

	@Test
	public void h_forgetFromThePeerRemovesThePair() throws Exception {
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
