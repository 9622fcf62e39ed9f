/*
 * Listens for discovery datagrams on the pair port in WiFi mode, otherwise on the fallback port,
 * and starts one WifiScanReplyThread per datagram while the network type is WiFi and not changing.
 * The loop runs until shutdown clears running. Any exception closes the socket, so the next
 * iteration opens a new one.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceConfig;

class WifiScanServerThread extends Thread {
	final DeviceDiscovery owner;
	private volatile boolean running = true;
	private DatagramSocket mSocket = null;
	/**
	 * Datagrams longer than 512 bytes are truncated to this size on receive.
	 */
	private byte[] buffer = new byte[512];

	public WifiScanServerThread(DeviceDiscovery dd) {
		super();
		owner = dd;
		setName("DeviceSearch-WifiScanServerThread");
	}

	/**
	 * Closing the socket makes a blocked receive throw; the catch in run then closes it again and
	 * the loop sees running false and exits.
	 */
	public void shutdown() {
		try {
			AppLog.info("DeviceDiscovery", "WiFi scan, Stop WifiScanServerThread");
			running = false;
			closeSocket();
			if (!this.isInterrupted()) {
				this.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void wakeUp() {
		synchronized (this) {
			this.notifyAll();
		}
	}

	public void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
			mSocket = null;
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				// A socket closed by an error or by closeSocket is recreated here, picking the
				// port from the current mode.
				if (mSocket == null || mSocket.isClosed()) {
					if (ServiceConfig.isWifiMode()) {
						mSocket = new DatagramSocket(ServiceConfig.getPairPort());
					} else {
						mSocket = new DatagramSocket(ServiceConfig.getFallbackPort());
					}
				}

				// Each datagram gets its own copy of the buffer, as its reply thread decodes it
				// while the next one is received.
				DatagramPacket packet = new DatagramPacket(buffer.clone(), buffer.length);
				AppLog.debug("DeviceDiscovery", "WiFi scan, mSocket.receive(packet) before");
				mSocket.receive(packet);
				AppLog.debug("DeviceDiscovery", "WiFi scan, mSocket.receive(packet) end");
				if (ScreenShareManager.getInstance().getNetworkType() == 0
						&& !ScreenShareManager.getInstance().isNetworkTypeChanging()) {
					new WifiScanReplyThread(this, packet).start();
				} else {
					AppLog.debug("DeviceDiscovery", "WiFi scan, current networkType is not WiFi");
				}
			} catch (Exception e) {
				closeSocket();
				e.printStackTrace(System.err);
			}
		}
	}
}
