package com.galvalia.screenshare.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.galvalia.screenshare.IScreenShareService;
import com.galvalia.screenshare.ScreenShareServiceCallback;
import com.galvalia.screenshare.ScreenShareStub;
import com.galvalia.screenshare.premium.util.Packet;
import com.galvalia.screenshare.premium.util.TransitManager;

import java.io.ByteArrayOutputStream;

/**
 * The app's side of the screen-share service. It binds ScreenShareService, registers under its own
 * and its peer's package with its info JSON, and carries the browser's tunnel and commands to the
 * peer app as data over the service's link. Frames the peer sends come back through the callback
 * and are parsed by the TransitManager; commands (ids -500 and below) go to the handler as
 * MSG_COMMAND.
 */
public class ScreenShareClient {
	/** arg1 command, arg2 channel, obj the payload (never null). */
	public static final int MSG_COMMAND = 1;
	/** arg1 1 when the link is up, arg2 the reason the service gave. */
	public static final int MSG_STATE = 2;
	/** arg1 1 when the link to the peer is up, 0 when it or the service is lost. */
	public static final int MSG_CONNECTED = 3;

	static final String TAG = "ScreenShareClient";
	static final String SERVICE_CLASS = "com.galvalia.screenshare.ScreenShareService";

	final Context context;
	final String packageName;
	final String remotePackageName;
	final String info;
	final TransitManager transit;
	final ScreenShareServiceCallback callback;
	final ClientConnection serviceConnection;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private Handler handler;
	private IScreenShareService service;
	private boolean connecting;
	private boolean bindRequested;

	public ScreenShareClient(Context context, String packageName, String remotePackageName, String info) {
		this.context = context;
		this.packageName = packageName;
		this.remotePackageName = remotePackageName;
		this.info = info;
		this.transit = new TransitManager(this);
		this.callback = new ClientCallback(this);
		this.serviceConnection = new ClientConnection(this);
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	synchronized boolean post(int what, int arg1, int arg2, Object obj) {
		if (handler == null) {
			return false;
		}
		return handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
	}

	synchronized IScreenShareService getService() {
		return service;
	}

	/**
	 * The tablet: binds the service and opens the local ports 6311 and 6320 that its browser uses
	 * as proxy.
	 */
	public void connectDataClient() {
		connect();
		transit.startServer(this);
	}

	/**
	 * The phone: binds the service and dials out, to the HTTP proxy its system settings name, for
	 * each connection the tablet opens.
	 */
	public void connectProxyClient() {
		connect();
		transit.startClient(this, System.getProperty("http.proxyHost", "127.0.0.1"),
				Integer.getInteger("http.proxyPort", 8080));
	}

	/** Binds the service, or registers again when it is already bound. */
	public void connect() {
		IScreenShareService bound;
		synchronized (this) {
			bound = service;
			if (bound == null) {
				if (connecting) {
					return;
				}
				connecting = true;
				bindRequested = true;
			}
		}
		if (bound != null) {
			register(bound);
			return;
		}
		Intent intent = new Intent().setClassName(context, SERVICE_CLASS);
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			synchronized (this) {
				connecting = false;
			}
		}
	}

	void onBound(IBinder binder) {
		IScreenShareService bound = ScreenShareStub.asInterface(binder);
		synchronized (this) {
			service = bound;
			connecting = false;
		}
		if (bound != null) {
			register(bound);
		}
	}

	void onUnbound() {
		synchronized (this) {
			service = null;
			connecting = false;
		}
		post(MSG_CONNECTED, 0, 0, null);
	}

	private void register(IScreenShareService bound) {
		try {
			bound.registerCallbackWithInfo(callback, packageName, remotePackageName, info);
		} catch (RemoteException e) {
			Log.e(TAG, "register failed", e);
		}
	}

	/**
	 * The service reports a change of its link state; 3 is connected. This runs inside the
	 * service's broadcast, so nothing here calls the service back.
	 */
	void onStateChanged(int state, int reason) {
		post(MSG_STATE, state == 3 ? 1 : 0, reason, null);
		post(MSG_CONNECTED, state == 3 ? 1 : 0, 0, null);
	}

	/** Takes this app's registration back from the service. */
	public void unregisterClient() {
		IScreenShareService bound = getService();
		if (bound != null) {
			try {
				bound.disconnect(packageName);
			} catch (RemoteException e) {
				Log.e(TAG, "unregister failed", e);
			}
		}
	}

	/** Closes the tunnel and its threads. */
	public void disconnectDataClient() {
		transit.stop();
	}

	/** Unbinds the service. */
	public void destroy() {
		boolean unbind;
		synchronized (this) {
			unbind = bindRequested;
			bindRequested = false;
			service = null;
			connecting = false;
		}
		if (unbind) {
			try {
				context.unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "unbind failed", e);
			}
		}
	}

	/**
	 * Drops the binding, optionally taking the registration back first, and binds again after
	 * the delay.
	 */
	public void disconnect(boolean unregister, int delayMillis) {
		if (unregister) {
			unregisterClient();
		}
		destroy();
		new Handler(Looper.getMainLooper()).postDelayed(new ReconnectRunnable(this), delayMillis);
	}

	/** Stops the tunnel, and with unbind also drops the binding. */
	public void shutdown(boolean unbind) {
		transit.stop();
		if (unbind) {
			destroy();
		}
	}

	public synchronized boolean isBound() {
		return service != null;
	}

	public synchronized boolean isConnecting() {
		return connecting;
	}

	/** True when the service's link is up and this app may exchange data with its peer app. */
	public boolean isConnected() {
		IScreenShareService bound = getService();
		if (bound == null) {
			return false;
		}
		try {
			return bound.isAuthorized(packageName, remotePackageName);
		} catch (RemoteException e) {
			return false;
		}
	}

	/** The info JSON the peer app registered with (b_version, l_network_up), or null. */
	public String getRemoteInfo() {
		IScreenShareService bound = getService();
		if (bound == null) {
			return null;
		}
		try {
			return bound.getRemoteName(remotePackageName);
		} catch (RemoteException e) {
			return null;
		}
	}

	/** -1 when the peer app has not registered, 1 when connected to it, else 0. */
	public int getRemoteState() {
		if (getRemoteInfo() == null) {
			return -1;
		}
		return isConnected() ? 1 : 0;
	}

	/** Sends a command (id -500 or below) with its payload to the peer app. */
	public boolean sendData(int command, byte[] data) {
		if (data == null || data.length == 0) {
			return transit.sendSpecialCommand(command, 0);
		}
		return transit.sendSpecialData(command, 0, data, 0, data.length);
	}

	/**
	 * Asks the peer's service to start the intent for the peer app; where that app is missing the
	 * peer shows tipMsg with downloadUrl. Returns 1 when sent.
	 */
	public int sendIntent(Intent intent, String tipMsg, String downloadUrl) {
		IScreenShareService bound = getService();
		if (bound == null) {
			return -1;
		}
		try {
			return bound.launchIntent(packageName, remotePackageName, intent, tipMsg, downloadUrl);
		} catch (RemoteException e) {
			return -1;
		}
	}

	/** Where the browser's proxy points: the tunnel's entry on this device. */
	public String getProxyHost() {
		return "127.0.0.1";
	}

	public int getProxyPort() {
		return 6320;
	}

	public int getServicePort() {
		return 6311;
	}

	/** From the TransitManager: a local server quit; wasClean is 1 when asked to. */
	public void notifyMessage(int type, int wasClean, String message) {
		Log.i(TAG, "transit " + type + " " + wasClean + " " + message);
	}

	/** From the TransitManager: a command from the peer app. */
	public boolean handleCommandPacket(Packet packet) {
		byte[] payload = new byte[packet.length > 0 ? packet.length : 0];
		if (packet.length > 0) {
			System.arraycopy(packet.getPayloadBytes(), 0, payload, 0, packet.length);
		}
		return post(MSG_COMMAND, packet.connectionId, packet.extra, payload);
	}

	/** A frame from the peer app. */
	void onData(byte[] data) {
		if (data != null) {
			transit.parseStream(data);
		}
	}

	public boolean checkAvailable() {
		return isBound();
	}

	public synchronized void appendData(byte[] data) {
		buffer.write(data, 0, data.length);
	}

	public synchronized void appendData(byte[] data, int offset, int count) {
		buffer.write(data, offset, count);
	}

	/**
	 * Sends the frame built by appendData to the peer app as one data packet. Returns 1 when sent,
	 * 0 or -4 to try again, anything else to close the connection. The channel does not change
	 * the path.
	 */
	public int sendBufferedData(int channel) {
		byte[] frame;
		synchronized (this) {
			frame = buffer.toByteArray();
			buffer.reset();
		}
		IScreenShareService bound = getService();
		if (bound == null) {
			return 0;
		}
		try {
			return bound.sendData(packageName, remotePackageName, frame);
		} catch (RemoteException e) {
			return -1;
		}
	}
}
