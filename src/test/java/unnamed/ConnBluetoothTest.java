package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.service.ServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The tablet (client variant) over Bluetooth, on Robolectric's Bluetooth shadows: the bonded
 * phone is listed, the tablet dials its first service UUID, pairs, takes the one-socket link the
 * phone offers (7) and reports itself; forgetting the phone is sent to it.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnBluetoothTest {
	private static final String PHONE = "AA:BB:CC:00:00:01";
	private BluetoothAdapter adapter;

	@Before
	public void start() throws Exception {
		Application app = AppHost.app();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress("AA:BB:CC:00:00:02");
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance(PHONE);
		shadowOf(phone).setName("Phone");
		shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
		// the network type chosen before: Bluetooth
		DeviceUtils.saveDeviceType(app, 1);
		AppHost.startServiceProcess();
	}

	@Test
	public void pairsOverRfcommAndForgetsThePhone() throws Exception {
		assertTrue(ScreenShareManager.getInstance().startSearch(true));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo(PHONE) != null));
		assertEquals("Phone", DeviceManager.getInstance().fetchDeviceInfo(PHONE).name);

		// the shadows hand every RFCOMM dial the same socket; the test plays the phone on it
		BluetoothSocket socket = adapter.getRemoteDevice(PHONE).createRfcommSocketToServiceRecord(ServiceConfig.getServiceUuid());
		InputStream in = shadowOf(socket).getOutputStreamSink();
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		ScreenShareManager.getInstance().requestConnect(PHONE);
		ConnPeer.readFrame(in, 16);
		ConnPeer.sendJson(out, "{\"result\":1,\"reason\":0}");
		assertEquals(1, ConnPeer.readInt(in, 18));
		out.write(5);
		out.write(7);
		assertEquals(1, in.read());
		out.write(2);
		out.flush();
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
		assertEquals(1, ScreenShareManager.getInstance().getRemoteType());
		assertTrue(new String(ConnPeer.readFrame(in, 1), StandardCharsets.UTF_8).contains("BT AA:BB:CC:00:00:02"));

		ScreenShareManager.getInstance().forgetDevice(PHONE, false);
		ConnPeer.readFrame(in, 4);
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
	}
}
