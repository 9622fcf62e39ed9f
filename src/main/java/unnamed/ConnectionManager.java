package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The service's link to the peer. The connection part dials the peer (DeviceConnectThread), answers
 * its requests (AuthServerThread; over Bluetooth on the server only) and holds a request that
 * waits for the user's answer; the packet part queues, sends and receives the packets of the link.
 * Auth frames go straight over the socket before the link starts: 16 AUTH_REQ, 17 AUTH_RESP
 * (a JSON string), 18 AUTH_CONFIRM, 19 WAITING_CONFIRM and 20 CONFIRMCONNECTED (an int).
 */
public class ConnectionManager {

	static final String TAG = "RMConnection";

	/** the link, shared by the dialer and the auth server */
	final RMConnection connector;

	/** a request that waits for the user's answer, and the address it came from */
	Connection waitingAuthSocket = null;
	String waitingAuthRemoteAddress = null;
	CheckWaitingAuthSocketThread waitingAuthChecker = null;
	final Object waitingAuthCheckerLock = new Object();

	/** held by a DeviceConnectThread for its whole run and by the auth server while it answers */
	final Object connectLock = new Object();
	boolean connectFinished = true;
	DeviceConnectThread connectThread = null;
	/** set when the link is given up, so a Bluetooth link setup stops waiting */
	boolean stopped = false;

	private AuthServerThread authServer = null;
	private final Object authServerLock = new Object();
	private Timer tickTimer = null;
	/** how long a link whose peer was told to close it stays open for the peer to close it first */
	static final long PEER_CLOSE_TIME = 3000L;
	/** the link whose peer was told to close it */
	private TimedStreamSession closingChannel = null;

	public ConnectionManager() {
		connector = new RMConnection(this);
		ScreenShareManager.getInstance().registerHandler(ScreenShareService.getConnectionCallback(), "ScreenShare", "connection");
		startAuthServer();
		tickTimer = new Timer("RMConnection-TickTimer", true);
		tickTimer.schedule(new TickTask(this), 1000L, 1000L);
	}

	/**
	 * Over Wi-Fi both sides answer requests, so either may dial the other; over Bluetooth only the
	 * server accepts the link.
	 */
	void startAuthServer() {
		int networkType = ScreenShareManager.getInstance().getNetworkType();
		synchronized (authServerLock) {
			if (authServer != null) {
				authServer.stopThread();
				authServer = null;
			}
			if (!ServiceConfig.isWifiMode() && networkType != 0) {
				return;
			}
			authServer = new AuthServerThread(this, networkType);
			authServer.start();
		}
	}

	private void wakeAuthServer() {
		synchronized (authServerLock) {
			if (authServer != null) {
				authServer.wakeUp();
			}
		}
	}

	/**
	 * Starts a connect to the device unless one is running.
	 */
	boolean connectTo(DeviceInfo device, int retries) {
		synchronized (this) {
			if (connectThread != null) {
				AppLog.info(TAG, "connectTo, a connect is running, stop this request");
				return false;
			}
			stopped = false;
			connectFinished = false;
			connectThread = new DeviceConnectThread(this, ScreenShareManager.getInstance().getNetworkType(), device, retries);
			connectThread.start();
		}
		return true;
	}

	public boolean isConnecting() {
		return connectThread != null;
	}

	/**
	 * Returns whether the running connect had a socket to close.
	 */
	public boolean cancelConnect() {
		DeviceConnectThread thread = connectThread;
		return thread != null && thread.cancel();
	}

	public boolean isConnected() {
		return connector.isConnected();
	}

	/** true while the link is up, a connect runs or a request waits for the user */
	public boolean isReady() {
		return isConnected() || isConnecting() || isCommunicating();
	}

	/** true while a request waits for the user's answer */
	public boolean isCommunicating() {
		return waitingAuthSocket != null;
	}

	public void setBusy(boolean busy) {
		stopped = busy;
	}

	/**
	 * Drops the link. A packet of notifyType (3 disconnect, 4 forget, 5 turn off, 6 network
	 * switch) is written to the peer first; 0 sends nothing. A link whose peer was told is left
	 * for the peer to close, so the peer acts on the packet rather than on the end of the stream,
	 * and is closed here after PEER_CLOSE_TIME unless a new link has replaced it.
	 */
	void closeLink(int notifyType) {
		AppLog.info(TAG, "closeLink, notifyType = " + notifyType);
		final TimedStreamSession channel = connector.channel;
		if (notifyType > 0 && connector.isConnected()) {
			try {
				PacketHeader packet = new PacketHeader();
				packet.setHeader(notifyType, 0);
				packet.finishHeader();
				channel.writePackage(packet);
				closingChannel = channel;
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		stopped = true;
		cancelConnect();
		if (channel == null || channel != closingChannel) {
			connector.reset();
			return;
		}
		tickTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (connector.channel == channel) {
					connector.reset();
				}
			}
		}, PEER_CLOSE_TIME);
	}

	/**
	 * Gives up every link and request, then listens again for the current network type. A link
	 * whose peer was just told to close it is left to closeLink's timer.
	 */
	public void reset() {
		AppLog.info(TAG, "reset");
		setAuthState(this, true, true);
		closeLink(0);
		startAuthServer();
	}

	/**
	 * The user's answer to the waiting request: on accept the peer is told 1, its ack 3 is read
	 * and the link starts on the waiting socket; on decline it is told 2 and the socket closes.
	 */
	public void setEnabled(boolean enabled) {
		AppLog.info(TAG, "setEnabled, enabled = " + enabled + ", mWaitingAuthSocket = " + waitingAuthSocket);
		stopWaitingAuthCheck();
		Connection socket = waitingAuthSocket;
		String remoteAddress = waitingAuthRemoteAddress;
		if (socket == null) {
			return;
		}
		boolean connected = false;
		try {
			JSONObject resp = new JSONObject();
			resp.put("confirmAuthReqResult", enabled ? 1 : 2);
			if (sendAuthResponse(this, socket.getOutputStream(), socket.getInputStream(), resp.toString()) && enabled) {
				String ack = receiveAuthResponse(this, socket.getOutputStream(), socket.getInputStream());
				if (ack != null && new JSONObject(ack).getInt("confirmAuthReqResult") == 3) {
					synchronized (connectLock) {
						connected = connector.connect(socket, remoteAddress);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		waitingAuthSocket = null;
		waitingAuthRemoteAddress = null;
		if (connected) {
			ScreenShareService.postMessage(1, "true", remoteAddress);
		} else {
			socket.closeQuietly();
			if (enabled) {
				ScreenShareService.sendResultMessage(4, null);
			}
		}
		wakeAuthServer();
	}

	void startWaitingAuthCheck() {
		synchronized (waitingAuthCheckerLock) {
			if (waitingAuthChecker == null) {
				waitingAuthChecker = new CheckWaitingAuthSocketThread(this);
				waitingAuthChecker.start();
			}
		}
	}

	private void stopWaitingAuthCheck() {
		CheckWaitingAuthSocketThread checker;
		synchronized (waitingAuthCheckerLock) {
			checker = waitingAuthChecker;
			waitingAuthChecker = null;
		}
		if (checker != null && checker != Thread.currentThread()) {
			checker.stopThread();
			checker.interrupt();
			try {
				checker.join(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Ends the wait for the user: stopChecker stops the 2 s check, closeSocket closes the
	 * waiting request, so the auth server listens again.
	 */
	static void setAuthState(ConnectionManager manager, boolean stopChecker, boolean closeSocket) {
		if (stopChecker) {
			manager.stopWaitingAuthCheck();
		}
		if (closeSocket) {
			Connection socket = manager.waitingAuthSocket;
			manager.waitingAuthSocket = null;
			manager.waitingAuthRemoteAddress = null;
			if (socket != null) {
				socket.closeQuietly();
			}
			manager.wakeAuthServer();
		}
	}

	/**
	 * Opens the control link: TCP to the peer's control port, or RFCOMM to the first service
	 * UUID. Null when it can't be opened.
	 */
	static Connection openConnection(ConnectionManager manager, int networkType, String address) {
		try {
			if (networkType == 0) {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(InetAddress.getByName(address), ServiceConfig.getControlPort()), 3000);
				return new Connection(socket);
			} else if (networkType == 1) {
				BluetoothDevice device = ServiceApplication.instance.getBluetoothAdapter().getRemoteDevice(address);
				Connection connection = new Connection(device.createRfcommSocketToServiceRecord(ServiceConfig.getServiceUuid()));
				connection.connect();
				return connection;
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	private static boolean writeFrame(OutputStream out, PacketHeader packet) throws IOException {
		if (out == null) {
			return false;
		}
		out.write(packet.buffer.data, 0, packet.buffer.limit);
		out.flush();
		return true;
	}

	private static boolean sendInt(OutputStream out, int type, int value) throws IOException {
		PacketHeader packet = new PacketHeader();
		packet.setHeader(type, 4);
		packet.writeInt(value);
		packet.finishHeader();
		return writeFrame(out, packet);
	}

	private static PacketHeader receiveFrame(InputStream in, int type) {
		if (in == null) {
			return null;
		}
		PacketHeader packet = new PacketHeader();
		if (!readPackage(packet, in) || packet.type != type) {
			AppLog.info(TAG, "receiveFrame, no packet of type " + PacketHeader.idName(type));
			return null;
		}
		return packet;
	}

	/**
	 * AUTH_REQ: the level this side keeps for the peer, a text (empty), and the version name.
	 */
	static boolean sendAuthRequest(ConnectionManager manager, OutputStream out, int level, String text) throws IOException {
		byte[] textBytes = (text == null ? "" : text).getBytes("UTF-8");
		byte[] version = ServiceApplication.instance.getServiceVersionName().getBytes("UTF-8");
		PacketHeader packet = new PacketHeader();
		packet.setHeader(16, 12 + textBytes.length + version.length);
		packet.writeInt(level);
		packet.writeInt(textBytes.length);
		packet.writeBytes(textBytes, 0, textBytes.length);
		packet.writeInt(version.length);
		packet.writeBytes(version, 0, version.length);
		packet.finishHeader();
		return writeFrame(out, packet);
	}

	static boolean sendAuthResponse(ConnectionManager manager, OutputStream out, InputStream in, String json) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		PacketHeader packet = new PacketHeader();
		packet.setHeader(17, 4 + bytes.length);
		packet.writeInt(bytes.length);
		packet.writeBytes(bytes, 0, bytes.length);
		packet.finishHeader();
		return writeFrame(out, packet);
	}

	/**
	 * The JSON of the next AUTH_RESP, or null.
	 */
	static String receiveAuthResponse(ConnectionManager manager, OutputStream out, InputStream in) {
		PacketHeader packet = receiveFrame(in, 17);
		if (packet == null) {
			return null;
		}
		packet.reset();
		String json = packet.readString("UTF-8");
		return TextUtils.isEmpty(json) ? null : json;
	}

	static boolean sendAuthConfirm(ConnectionManager manager, OutputStream out, boolean confirm) throws IOException {
		return sendInt(out, 18, confirm ? 1 : 0);
	}

	static boolean sendWaitingConfirm(ConnectionManager manager, OutputStream out, boolean waiting) throws IOException {
		return sendInt(out, 19, waiting ? 1 : 0);
	}

	static boolean sendConfirmConnected(ConnectionManager manager, OutputStream out) throws IOException {
		return sendInt(out, 20, 1);
	}

	static PacketHeader receiveAuthRequest(ConnectionManager manager, InputStream in) {
		return receiveFrame(in, 16);
	}

	static PacketHeader receiveAuthConfirm(ConnectionManager manager, InputStream in) {
		return receiveFrame(in, 18);
	}

	static PacketHeader getWaitingConfirm(ConnectionManager manager, InputStream in) {
		return receiveFrame(in, 19);
	}

	static PacketHeader getConnectedConfirm(ConnectionManager manager, InputStream in) {
		return receiveFrame(in, 20);
	}

	// ---- packet part: outgoing queue, receive buffer, ticks, frames ----

	/** unanswered ticks after which TickTask declares the link dead */
	static final int MAX_TICK_COUNT = 3;
	/** largest payload a frame may announce */
	private static final int MAX_PACKAGE_LENGTH = 10 * 1024 * 1024;

	/** drained by SendingPackageThread; outgoingLock guards removal */
	final ArrayList outgoingPackets = new ArrayList();
	final Object outgoingLock = new Object();
	/** bytes of queued compressed packets */
	long pendingBytes = 0;
	/** copy buffer of the packet processor; also the lock around its use */
	byte[] receiveBuffer = new byte[1024];

	final Object tickLock = new Object();
	int tickCount = 0;
	long lastActivityTime = 0;
	/** idle time after which a tick is sent */
	long tickInterval = 5000L;

	/**
	 * Reads one frame: " jxc", int type, int length, payload, "cxj ". False when it is not a
	 * frame of ours. The end of the stream or a read error throws, so the receiving thread
	 * reports the link lost.
	 */
	static boolean readPackage(PacketHeader packet, InputStream in) {
		try {
			byte[] head = new byte[12];
			readFully(in, head, 0, head.length);
			for (int i = 0; i < 4; i++) {
				if (head[i] != PacketHeader.HEADER_OUT[i]) {
					AppLog.info(TAG, "readPackage, invalid header");
					return false;
				}
			}
			int type = RMBuffer.readIntAt(head, 4);
			int length = RMBuffer.readIntAt(head, 8);
			if (!PacketHeader.isKnownId(type) || length < 0 || length > MAX_PACKAGE_LENGTH) {
				AppLog.info(TAG, "readPackage, invalid type or length, type = " + type + ", length = " + length);
				return false;
			}
			packet.setHeader(type, length);
			readFully(in, packet.buffer.data, 12, length + 4);
			for (int i = 0; i < 4; i++) {
				if (packet.buffer.data[12 + length + i] != PacketHeader.HEADER_IN[i]) {
					AppLog.info(TAG, "readPackage, invalid trailer, type = " + PacketHeader.idName(type));
					return false;
				}
			}
			packet.reset();
			return true;
		} catch (IOException e) {
			throw new IllegalStateException("readPackage, link read failed", e);
		}
	}

	private static void readFully(InputStream in, byte[] data, int offset, int count) throws IOException {
		while (count > 0) {
			int read = in.read(data, offset, count);
			if (read < 0) {
				throw new EOFException("end of stream");
			}
			offset += read;
			count -= read;
		}
	}

	void ensureReceiveBuffer(int size) {
		if (receiveBuffer.length < size) {
			receiveBuffer = new byte[size];
		}
	}

	/**
	 * A packet from the peer counts as activity and ends the run of unanswered ticks; 0 marks the
	 * link dead, and the next link starts its count afresh.
	 */
	void updateActivityTime(long time) {
		synchronized (tickLock) {
			lastActivityTime = time;
			tickCount = 0;
		}
	}

	void sendTick() {
		sendEmpty(10);
	}

	void handleTickPackage() {
		sendEmpty(11);
	}

	Bitmap decodeBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Queues the packet and wakes the sending thread.
	 */
	public void sendFilePackage(PacketHeader packet) {
		synchronized (outgoingLock) {
			outgoingPackets.add(packet);
			if (packet.compressed) {
				pendingBytes += packet.buffer.limit;
			}
		}
		connector.wakeSendingThread();
	}

	private void sendEmpty(int type) {
		PacketHeader packet = new PacketHeader();
		packet.setHeader(type, 0);
		packet.finishHeader();
		sendFilePackage(packet);
	}

	private static void putBytes(PacketHeader packet, byte[] data) {
		packet.writeInt(data.length);
		packet.writeBytes(data, 0, data.length);
	}

	private static byte[] utf8(String text) {
		try {
			return (text == null ? "" : text).getBytes("UTF-8");
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** RESULT: id, then the text in the platform charset, as the peer decodes it */
	public void sendResult(int id, String result) {
		byte[] text = result == null ? new byte[0] : result.getBytes();
		PacketHeader packet = new PacketHeader();
		packet.setHeader(1, 8 + text.length);
		packet.writeInt(id);
		putBytes(packet, text);
		packet.finishHeader();
		sendFilePackage(packet);
	}

	/** REGISTERINFOS: the JSON array of the apps registered here */
	public void sendRegisterInfos(String json) {
		byte[] text = utf8(json);
		PacketHeader packet = new PacketHeader();
		packet.setHeader(2, 4 + text.length);
		putBytes(packet, text);
		packet.finishHeader();
		sendFilePackage(packet);
	}

	public void sendEnableResult(String packageName, int result, String message) {
		sendAppResult(13, packageName, result);
	}

	public void sendDisableResult(String packageName, int result, String message) {
		sendAppResult(15, packageName, result);
	}

	/** ENABLE_SS_RESP / DISABLE_SS_RESP: package name, result */
	private void sendAppResult(int type, String packageName, int result) {
		byte[] name = utf8(packageName);
		PacketHeader packet = new PacketHeader();
		packet.setHeader(type, 8 + name.length);
		putBytes(packet, name);
		packet.writeInt(result);
		packet.finishHeader();
		sendFilePackage(packet);
	}

	/** DATA: the package name of the app on the peer, then the bytes for its callback */
	public void sendData(String packageName, byte[] data) {
		byte[] name = utf8(packageName);
		PacketHeader packet = new PacketHeader();
		packet.setHeader(8, 8 + name.length + data.length);
		putBytes(packet, name);
		putBytes(packet, data);
		packet.finishHeader();
		sendFilePackage(packet);
	}

	/** INTENT: the packed intent, which the peer starts by its "startup" extra */
	public void sendIntent(Intent intent) {
		byte[] text = utf8(IntentPacker.packIntent(intent));
		PacketHeader packet = new PacketHeader();
		packet.setHeader(7, 4 + text.length);
		putBytes(packet, text);
		packet.finishHeader();
		sendFilePackage(packet);
	}

	/**
	 * ENABLE_SS: this app, the app on the peer to enable, the packed intent that starts it, and
	 * the tip and download URL the peer shows where that app is missing
	 */
	public void sendEnableRequest(String packageName, String remotePackageName, Intent intent, String tipMsg, String downloadUrl) {
		byte[] name = utf8(packageName);
		byte[] remoteName = utf8(remotePackageName);
		byte[] packed = intent == null ? new byte[0] : utf8(IntentPacker.packIntent(intent));
		byte[] tip = utf8(tipMsg);
		byte[] url = utf8(downloadUrl);
		PacketHeader packet = new PacketHeader();
		packet.setHeader(12, 20 + name.length + remoteName.length + packed.length + tip.length + url.length);
		putBytes(packet, name);
		putBytes(packet, remoteName);
		putBytes(packet, packed);
		putBytes(packet, tip);
		putBytes(packet, url);
		packet.finishHeader();
		sendFilePackage(packet);
	}
}
