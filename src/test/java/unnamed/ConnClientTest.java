package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The tablet's side (the client variant, started as the app starts) against a scripted phone on
 * loopback: it answers the phone's datagram, asks to pair, waits for the phone's user, links and
 * reports itself; the user's disconnect reaches the phone.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnClientTest {
	private DatagramSocket phoneUdp;
	private ServerSocket phone;

	@Before
	public void start() throws Exception {
		ConnPeer.wifiOn("02:00:00:00:00:02");
		AppHost.startServiceProcess();
		phoneUdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8881));
		phoneUdp.setSoTimeout(10000);
		phone = new ServerSocket(8883, 5, InetAddress.getByName("127.0.0.1"));
		phone.setSoTimeout(15000);
		// the phone's datagram; the tablet lists the phone and answers
		ConnPeer.sendDatagram("127.0.0.1", 8880, ConnPeer.datagram("Phone", "phone-id", ConnPeer.VERSION, true));
		JSONObject answer = new JSONObject(ConnPeer.receiveDatagram(phoneUdp));
		assertFalse(answer.getBoolean("needReturn"));
		assertEquals(DeviceManager.getInstance().serviceId, answer.getString("myID"));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("phone-id") != null));
		assertEquals(5, DeviceManager.getInstance().fetchDeviceInfo("phone-id").type);
	}

	@Test
	public void pairsOnThePhonesApprovalAndDisconnects() throws Exception {
		ScreenShareManager.getInstance().requestConnect("phone-id");
		assertEquals(2, ScreenShareManager.getInstance().getServiceState());
		try (Socket socket = phone.accept()) {
			socket.setSoTimeout(15000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] request = ConnPeer.readFrame(in, 16);
			assertEquals(5, java.nio.ByteBuffer.wrap(request).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
			assertEquals(ConnPeer.VERSION, ConnPeer.readAuthRequestVersion(request));
			ConnPeer.sendJson(out, "{\"result\":2,\"reason\":0}");
			assertEquals(1, ConnPeer.readInt(in, 19));
			ConnPeer.sendJson(out, "{\"confirmAuthReqResult\":0}");
			ConnPeer.sendJson(out, "{\"confirmAuthReqResult\":1}");
			assertEquals(3, ConnPeer.readJson(in).getInt("confirmAuthReqResult"));
			assertEquals(1, in.read());
			out.write(2);
			assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
			assertEquals("phone-id", DeviceManager.getInstance().getSelectedDeviceId());
			// the tablet reports itself (result 103)
			byte[] result = ConnPeer.readFrame(in, 1);
			assertTrue(new String(result, StandardCharsets.UTF_8).contains("[Tablet, "));

			// the user's disconnect (device options) is sent to the phone and ends the link
			ScreenShareManager.getInstance().reconnectDevice("phone-id");
			ConnPeer.readFrame(in, 3);
			assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
			assertFalse(ScreenShareService.getConnection().isConnected());
		}
	}

	@org.junit.After
	public void close() throws Exception {
		phoneUdp.close();
		phone.close();
	}
}
