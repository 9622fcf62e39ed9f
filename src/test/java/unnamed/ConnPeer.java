package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

/**
 * The scripted peer of the connection tests: the other device's side of discovery and pairing,
 * spoken on loopback in the frames of the protocol, and the boot of this side's service process.
 */
final class ConnPeer {
	static final String VERSION = "ScreenShare V3.0.5";

	private ConnPeer() {
	}

	/** Gives this device Wi-Fi, joined, with its own MAC. */
	static void wifiOn(String mac) {
		wifiOn(RuntimeEnvironment.getApplication(), mac);
	}

	static void wifiOn(Context app, String mac) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
	}

	/**
	 * Boots the phone's service process: the server variant's BrowserApplication sets the ports
	 * and UUIDs and starts the service side in its own process, played here as AppHost plays it.
	 * Returns the service, whose binder the phone's apps bind to.
	 */
	static Service bootServer(String mac) throws Exception {
		wifiOn(mac);
		Application app = RuntimeEnvironment.getApplication();
		ServiceConfig.setDiscoveryPort(5133);
		ServiceConfig.setControlPort(8883);
		ServiceConfig.setDataPort(8884);
		ServiceConfig.setPairPort(8881);
		ServiceConfig.setFallbackPort(8880);
		ServiceConfig.setServiceUuid("3a8c25d0-48a3-11e1-bfc2-0800200c9a66");
		ServiceConfig.setServiceUuidSecond("3a8c25d0-48a3-11e1-bfc2-0800200c9a89");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = Process.myPid();
		process.processName = app.getPackageName() + ":remoteScreenShareService";
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
		ServiceApplication.init(app, true, false);
		Service service = Robolectric.buildService(ScreenShareService.class).create().get();
		idle();
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps the main looper running for that many real milliseconds. */
	static void idleFor(long millis) {
		try {
			for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
				idle();
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, for up to 20 s. */
	static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The screen the service opened with its request dialog (command 1). */
	static Intent startedRequest(Application app) throws InterruptedException {
		Intent[] request = new Intent[1];
		assertTrue(await(() -> {
			for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
				if (i.getIntExtra("DialogControlCommand", 0) == 1) {
					request[0] = i;
				}
			}
			return request[0] != null;
		}));
		return request[0];
	}

	/** The other side leaves the link open for this side to close: no end of stream for 1 s. */
	static void closeOpenLink(Socket link) throws IOException {
		link.setSoTimeout(1000);
		try {
			while (link.getInputStream().read() != -1) {
				// a result still queued
			}
			fail("the other side closed the link");
		} catch (SocketTimeoutException e) {
			link.close();
		}
	}

	/** Dials the control port (the phone's, or the tablet's) from the given loopback address, once it listens. */
	static Socket dial(String from) throws Exception {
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

	/** The remembered tablet at 127.0.0.1 dials the phone and is linked at once. */
	static Socket linkRememberedTablet() throws Exception {
		Socket link = dial("127.0.0.1");
		InputStream in = link.getInputStream();
		OutputStream out = link.getOutputStream();
		sendAuthRequest(out, 3, VERSION);
		assertEquals(1, readJson(in).getInt("result"));
		sendInt(out, 18, 1);
		out.write(1);
		assertEquals(2, in.read());
		assertTrue(await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
		return link;
	}

	static String datagram(String name, String id, String version, boolean needReturn) throws Exception {
		JSONObject json = new JSONObject();
		json.put("myName", name);
		json.put("myVersionName", version);
		json.put("myID", id);
		json.put("needReturn", needReturn);
		json.put("myOsVersion", "Android r(35)");
		json.put("myWiFiMac", "02:00:00:00:00:09");
		return json.toString();
	}

	/** Sends a discovery datagram from the given loopback address to the given port. */
	static void sendDatagram(String from, int port, String json) throws IOException {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
			byte[] data = json.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
		}
	}

	static String receiveDatagram(DatagramSocket socket) throws IOException {
		byte[] buffer = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		return new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	static byte[] frame(int type, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] {' ', 'j', 'x', 'c'}).putInt(type).putInt(payload.length).put(payload);
		b.put(new byte[] {'c', 'x', 'j', ' '});
		return b.array();
	}

	static byte[] intPayload(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	static byte[] stringPayload(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).put(bytes).array();
	}

	static void sendAuthRequest(OutputStream out, int level, String version) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(intPayload(level));
		payload.write(stringPayload(""));
		payload.write(stringPayload(version));
		out.write(frame(16, payload.toByteArray()));
		out.flush();
	}

	static void sendInt(OutputStream out, int type, int value) throws IOException {
		out.write(frame(type, intPayload(value)));
		out.flush();
	}

	static void sendJson(OutputStream out, String json) throws IOException {
		out.write(frame(17, stringPayload(json)));
		out.flush();
	}

	/** One frame: {type, payload}. */
	static Object[] readFrame(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		byte[] head = new byte[12];
		data.readFully(head);
		ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		b.position(4);
		int type = b.getInt();
		byte[] payload = new byte[b.getInt()];
		data.readFully(payload);
		data.readFully(new byte[4]);
		return new Object[] {type, payload};
	}

	/** Reads frames until one of the type comes, skipping ticks and results. */
	static byte[] readFrame(InputStream in, int type) throws IOException {
		while (true) {
			Object[] frame = readFrame(in);
			if ((Integer) frame[0] == type) {
				return (byte[]) frame[1];
			}
		}
	}

	static JSONObject readJson(InputStream in) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(readFrame(in, 17)).order(ByteOrder.LITTLE_ENDIAN);
		byte[] text = new byte[b.getInt()];
		b.get(text);
		return new JSONObject(new String(text, StandardCharsets.UTF_8));
	}

	/** Skips the "still waiting" answers (0) sent every 2 s. */
	static int readAnswer(InputStream in) throws Exception {
		while (true) {
			int result = readJson(in).getInt("confirmAuthReqResult");
			if (result != 0) {
				return result;
			}
		}
	}

	static int readInt(InputStream in, int type) throws IOException {
		return ByteBuffer.wrap(readFrame(in, type)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/** The request-and-reply whose AUTH_REQ fields are read back by this side. */
	static String readAuthRequestVersion(byte[] payload) {
		ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		b.getInt();
		b.position(b.position() + 4 + b.getInt(b.position()));
		byte[] version = new byte[b.getInt()];
		b.get(version);
		return new String(version, StandardCharsets.UTF_8);
	}
}
