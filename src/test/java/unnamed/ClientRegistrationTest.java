package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galvalia.screenshare.IScreenShareService;
import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ScreenShareServiceProxy;
import com.galvalia.screenshare.service.ServiceApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An app's registration with the phone's service (server variant), linked to a remembered tablet
 * scripted on loopback, is taken back on the tablet too: when the app is removed, when it
 * crashes, and when it unregisters.
 * The steps run in name order on one service process. The host delivers a broadcast only to the
 * receivers registered in the same test, so the removal comes first, in the test that starts the
 * service.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientRegistrationTest {
	private static final String APP = "com.example.notes";
	private static IScreenShareService api;
	private Socket link;

	@Before
	public void linkUp() throws Exception {
		if (api == null) {
			String paired = "{\"ServiceName\":\"Phone\",\"ServiceID\":\"phone-id\",\"SelectedDeviceID\":\"\","
					+ "\"ServiceNetworkType\":0,\"recordList\":[{\"mDeviceName\":\"Tablet\",\"mDeviceID\":\"tablet-id\","
					+ "\"mAddressWifi\":\"127.0.0.1\",\"mAddressBT\":\"\",\"mLastConnectedTime\":1,\"mState\":4}]}";
			try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("paired.data", 0)) {
				out.write(paired.getBytes(StandardCharsets.UTF_8));
			}
			api = new ScreenShareServiceProxy(ConnPeer.bootServer("02:00:00:00:00:01").onBind(new Intent()));
			ConnPeer.sendDatagram("127.0.0.1", 8881, ConnPeer.datagram("Tablet", "tablet-id", ConnPeer.VERSION, false));
			assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("tablet-id") != null));
		} else {
			// Robolectric resets the radios between tests; the 2 s watchdog sees them back
			ConnPeer.wifiOn(ServiceApplication.instance.app, "02:00:00:00:00:01");
			ConnPeer.idleFor(2500);
		}
		link = ConnPeer.linkRememberedTablet();
	}

	@After
	public void linkDown() throws Exception {
		api.disconnect(APP);
		link.close();
		assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 1));
	}

	/** The app named by the next result 102 that reaches the tablet within 25 s. */
	private String takenBack() throws Exception {
		for (long end = System.currentTimeMillis() + 25000; System.currentTimeMillis() < end; ) {
			Object[] frame = ConnPeer.readFrame(link.getInputStream());
			ByteBuffer result = ByteBuffer.wrap((byte[]) frame[1]).order(ByteOrder.LITTLE_ENDIAN);
			if ((Integer) frame[0] == 1 && result.getInt() == 102) {
				byte[] json = new byte[result.getInt()];
				result.get(json);
				return new JSONObject(new String(json, StandardCharsets.UTF_8)).getString("packageName");
			}
		}
		return null;
	}

	private static String remoteName() {
		try {
			return api.getRemoteName(APP);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void a_removedAppIsTakenBackOnThePeer() throws Exception {
		assertTrue(api.registerCallbackWithInfo(new ClientRemoteApiTest.Callback(), APP, APP, "notes"));
		ServiceApplication.instance.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + APP)));
		ConnPeer.idle();

		assertEquals(APP, takenBack());
	}

	@Test
	public void b_crashedAppIsTakenBackOnThePeer() throws Exception {
		ClientRemoteApiTest.Callback app = new ClientRemoteApiTest.Callback();
		assertTrue(api.registerCallbackWithInfo(app, APP, APP, "notes"));
		// the app's process dies, as the binder tells the service
		Field list = RemoteCallbackList.class.getDeclaredField("mCallbacks");
		list.setAccessible(true);
		((IBinder.DeathRecipient) ((Map) list.get(ScreenShareService.getCallbacks())).get(app.asBinder())).binderDied();
		// the tablet's app sends it data
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(ConnPeer.stringPayload(APP));
		data.write(ConnPeer.stringPayload("hello"));
		link.getOutputStream().write(ConnPeer.frame(8, data.toByteArray()));

		assertEquals(APP, takenBack());
	}

	@Test
	public void c_unregistrationReachesThePeer() throws Exception {
		// the tablet is this same app: all the phone sends comes back to it, as it reaches the tablet
		Thread echo = new Thread(() -> {
			try {
				link.getInputStream().transferTo(link.getOutputStream());
			} catch (Exception closed) {
			}
		});
		echo.setDaemon(true);
		echo.start();
		assertTrue(api.registerCallbackWithInfo(new ClientRemoteApiTest.Callback(), APP, APP, "notes"));
		assertTrue(ConnPeer.await(() -> "notes".equals(remoteName())));

		assertEquals(0, api.disconnect(APP));
		assertTrue(ConnPeer.await(() -> remoteName() == null));
	}
}
