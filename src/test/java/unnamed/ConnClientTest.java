package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.service.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The tablet's side (the client variant, started as the app starts) against a scripted phone on
 * loopback: it answers the phone's datagram, asks to pair when its user taps the phone in the
 * device list and presses OK, waits for the phone's user, links and reports itself; it acts on the
 * phone's turn-off, reconnects by itself when the phone is back, and the user's Disconnect reaches
 * the phone, which closes the link.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnClientTest extends ConnTablet {
	@Test
	public void pairsOnThePhonesApprovalReconnectsAndDisconnects() throws Exception {
		// the user opens the device list, taps the phone and presses OK on the request dialog
		MainActivity screen = (MainActivity) AppHost.open(AppHost.intent(MainActivity.class.getName(), null), 500);
		assertTrue(ConnPeer.await(() -> MainActivity.getDevices(screen).size() == 1));
		MainActivity.getDeviceList(screen).performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 2));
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
			assertTrue(ConnPeer.await(() -> AppHost.visibleTexts(screen).contains(ServiceResources.getDeviceStatusConnected())));

			// the phone turns off: the tablet drops the link and keeps the phone for auto-reconnect
			out.write(ConnPeer.frame(5, new byte[0]));
			assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
			assertEquals(3, DeviceManager.getInstance().fetchDeviceInfo("phone-id").type);
		}
		// the tablet reconnects by itself, and as a remembered pair (level 3) it is accepted at once
		// The phone answers every dial: a Robolectric main looper runs only when the test idles,
		// so the old link's last events may still end the tablet's first tries.
		java.util.concurrent.atomic.AtomicReference<Socket> link = new java.util.concurrent.atomic.AtomicReference<>();
		Thread answering = new Thread(() -> {
			while (!phone.isClosed()) {
				try {
					Socket socket = phone.accept();
					socket.setSoTimeout(15000);
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					byte[] request = ConnPeer.readFrame(in, 16);
					if (java.nio.ByteBuffer.wrap(request).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() != 3) {
						socket.close();
						continue;
					}
					ConnPeer.sendJson(out, "{\"result\":1,\"reason\":0}");
					ConnPeer.readInt(in, 18);
					if (in.read() == 1) {
						out.write(2);
						link.set(socket);
					}
				} catch (java.io.IOException e) {
					// a try the tablet gave up
				}
			}
		});
		answering.setDaemon(true);
		answering.start();
		assertTrue(ConnPeer.await(() -> {
			if (ScreenShareManager.getInstance().getServiceState() != 3) {
				return false;
			}
			ConnPeer.idleFor(1000);
			return ScreenShareManager.getInstance().getServiceState() == 3;
		}));

		// the user presses Disconnect on the phone's row: the phone reads it and, as the phone's
		// service does on it, closes the link itself
		MainActivity.getDeviceList(screen).performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ConnPeer.readFrame(link.get().getInputStream(), 3);
		ConnPeer.closeOpenLink(link.get());
		assertTrue(ConnPeer.await(() -> AppHost.visibleTexts(screen).contains(ServiceResources.getDeviceStatusRememberedWith())));
		assertTrue(AppHost.visibleTexts(screen).contains(StateNames.stateName(1)));
		assertEquals(4, DeviceManager.getInstance().fetchDeviceInfo("phone-id").type);
	}
}
