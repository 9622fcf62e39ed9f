/*
 * Builds a Bluetooth world from Robolectric shadows: an enabled adapter, one bonded tablet, and a
 * paired.data record for it with network type 1. It then boots the service. Private fields are
 * reached by reflection to find each listening RFCOMM server socket. The tablet is connected to
 * the first socket for the handshake and to the second for the link, and each connection is spoken
 * to through the shadow socket streams.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.galvalia.screenshare.ScreenShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The phone (server variant) over Bluetooth, on Robolectric's Bluetooth shadows: the remembered
 * tablet comes in on the first service UUID, is accepted at once, and the link takes its second
 * socket on the second UUID (6) before the handshake.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
@Config(application = Application.class)
public class ConnBluetoothServerTest {
	private static final String TABLET = "AA:BB:CC:00:00:02";
	private BluetoothDevice tablet;

	@Before
	public void boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the service's adapter calls pass the runtime permission checks.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress("AA:BB:CC:00:00:01");
		tablet = ShadowBluetoothDevice.newInstance(TABLET);
		shadowOf(tablet).setName("Tablet");
		shadowOf(adapter).setBondedDevices(Collections.singleton(tablet));
		// The record's Bluetooth address equals the bonded device's, which is how the two are
		// matched.
		String paired = "{\"ServiceName\":\"Phone\",\"ServiceID\":\"phone-id\",\"SelectedDeviceID\":\"\","
				+ "\"ServiceNetworkType\":1,\"recordList\":[{\"mDeviceName\":\"Tablet\",\"mDeviceID\":\"" + TABLET + "\","
				+ "\"mAddressWifi\":\"\",\"mAddressBT\":\"" + TABLET + "\",\"mLastConnectedTime\":1,\"mState\":4}]}";
		try (FileOutputStream out = app.openFileOutput("paired.data", 0)) {
			out.write(paired.getBytes(StandardCharsets.UTF_8));
		}
		// Device type 1 is saved before boot, so the service starts with it.
		DeviceUtils.saveDeviceType(app, 1);
		ConnPeer.bootServer("02:00:00:00:00:01");
	}

	private static Object field(Object owner, String name) throws Exception {
		// A null owner gives null, so a lookup chained through a field not yet set yields null and
		// the poll keeps waiting.
		if (owner == null) {
			return null;
		}
		// Only fields declared on the runtime class itself are found; an inherited field throws
		// NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The RFCOMM listener under the server connection the thread holds, once it listens. */
	private static BluetoothServerSocket listener(Object thread, String name) throws Exception {
		BluetoothServerSocket[] socket = new BluetoothServerSocket[1];
		// Polls until the server socket exists; any reflection failure aborts as
		// IllegalStateException.
		assertTrue(ConnPeer.await(() -> {
			try {
				Object server = field(field(thread, name), "bluetoothServer");
				socket[0] = (BluetoothServerSocket) field(server, "serverSocket");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return socket[0] != null;
		}));
		return socket[0];
	}

	@Test
	public void rememberedTabletLinksOverBothServiceUuids() throws Exception {
		assertTrue(ScreenShareManager.getInstance().startSearch(true));
		// listed as remembered (4) once the bonded device is matched with paired.data
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo(TABLET) != null
				&& DeviceManager.getInstance().fetchDeviceInfo(TABLET).type == 4));

		ConnectionManager connection = ScreenShareService.getConnection();
		// The sink holds what the service writes to the tablet, and the feeder takes what the
		// tablet sends.
		BluetoothSocket first = shadowOf(listener(field(connection, "authServer"), "serverSocket")).deviceConnected(tablet);
		InputStream in = shadowOf(first).getOutputStreamSink();
		OutputStream out = shadowOf(first).getInputStreamFeeder();
		ConnPeer.sendAuthRequest(out, 3, ConnPeer.VERSION);
		// A remembered tablet gets result 1 at once, with no wait for the user.
		assertEquals(1, ConnPeer.readJson(in).getInt("result"));
		ConnPeer.sendInt(out, 18, 1);
		// After the tablet's int 18 the service signals 5 on the first socket.
		assertEquals(5, in.read());

		// The second connection goes to the listener under the connector's server thread.
		BluetoothSocket second = shadowOf(listener(field(connection.connector, "serverThread"), "listener")).deviceConnected(tablet);
		int signal;
		// Repeated 5 signals are skipped until 6 arrives, once the second socket is taken.
		do {
			signal = in.read();
		} while (signal == 5);
		assertEquals(6, signal);
		out.write(1);
		out.flush();
		// The tablet's byte 1 on the first socket is answered with byte 2 on the second.
		assertEquals(2, shadowOf(second).getOutputStreamSink().read());
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
		assertEquals(TABLET, DeviceManager.getInstance().getSelectedDeviceId());
	}
}
