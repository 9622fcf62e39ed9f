/*
 * Handles one received discovery datagram on its own thread: the payload goes to DeviceManager as
 * WiFi data together with the sender's IP. When the returned state has bit 0x100 set, this
 * device's own info is sent back to that IP through the owner's scanOneWifi.
 */
package unnamed;

import java.net.DatagramPacket;

import com.galvalia.screenshare.service.AppLog;

class WifiScanReplyThread extends Thread {
	final WifiScanServerThread server;
	private final DatagramPacket packet;

	public WifiScanReplyThread(WifiScanServerThread server, DatagramPacket packet) {
		super();
		this.server = server;
		this.packet = packet;
	}

	@Override
	public void run() {
		try {
			// Only the received bytes are decoded, honoring offset and length, with the platform
			// default charset.
			String data = new String(packet.getData(), packet.getOffset(), packet.getLength());
			String ip = packet.getAddress().getHostAddress();
			// protocol 0: WiFi
			int ret = DeviceManager.getInstance().onDeviceInfoReceived(data,
					0, ip, System.currentTimeMillis(), false);
			AppLog.debug("DeviceDiscovery", "WiFi scan, state = " + ret);
			// bit 0x100: the sender wants our own info sent back
			if ((ret & 0x100) != 0) {
				server.owner.scanOneWifi(ip, DeviceManager.getInstance().buildMyInfoJson(false));
				AppLog.info("DeviceDiscovery", "WiFi scan, need send back self info");
			} else {
				AppLog.info("DeviceDiscovery", "WiFi scan, don't need send back self info");
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
