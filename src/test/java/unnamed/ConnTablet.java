package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvalia.screenshare.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * The tablet (the client variant, started as the app starts) with a scripted phone on loopback
 * that it has listed: the phone's discovery and control sockets, for the tablet's tests.
 */
public abstract class ConnTablet {
	protected DatagramSocket phoneUdp;
	protected ServerSocket phone;

	@Before
	public void start() throws Exception {
		// the phone's control port is bound first: the tablet's own (for the phone's requests) then
		// stays unbound
		phone = new ServerSocket(8883, 5, InetAddress.getByName("127.0.0.1"));
		phone.setSoTimeout(15000);
		ConnPeer.wifiOn("02:00:00:00:00:02");
		AppHost.startServiceProcess();
		phoneUdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8881));
		phoneUdp.setSoTimeout(10000);
		// the phone's datagram; the tablet lists the phone and answers
		ConnPeer.sendDatagram("127.0.0.1", 8880, ConnPeer.datagram("Phone", "phone-id", ConnPeer.VERSION, true));
		JSONObject answer = new JSONObject(ConnPeer.receiveDatagram(phoneUdp));
		assertFalse(answer.getBoolean("needReturn"));
		assertEquals(DeviceManager.getInstance().serviceId, answer.getString("myID"));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("phone-id") != null));
		assertEquals(5, DeviceManager.getInstance().fetchDeviceInfo("phone-id").type);
	}

	@After
	public void close() throws Exception {
		phoneUdp.close();
		phone.close();
	}
}
