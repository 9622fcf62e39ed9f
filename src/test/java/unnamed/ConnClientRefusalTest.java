package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The tablet's side (the client variant, started as the app starts): the phone's refusal of
 * another version reaches the tablet's screen with its reason.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnClientRefusalTest {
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
	public void refusalOfAnotherVersionReachesTheScreen() throws Exception {
		ScreenShareManager.getInstance().requestConnect("phone-id");
		try (Socket socket = phone.accept()) {
			socket.setSoTimeout(15000);
			ConnPeer.readFrame(socket.getInputStream(), 16);
			ConnPeer.sendJson(socket.getOutputStream(), "{\"result\":3,\"reason\":2}");
			assertTrue(ConnPeer.await(() -> ServiceResources.getVersionNotMatch().equals(ShadowToast.getTextOfLatestToast())));
		}
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
	}

	@org.junit.After
	public void close() throws Exception {
		phoneUdp.close();
		phone.close();
	}
}
