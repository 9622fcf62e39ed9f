/*
 * Finds peer devices either over WiFi, by sending this device's JSON info as UDP datagrams to
 * known addresses or to every host of each local IPv4 /24, or over Bluetooth, by reporting each
 * bonded device to DeviceManager. One instance, created on first getInstance call, holds the
 * current network type. resetEnvironment sets that type and starts or wakes a WifiScanServerThread
 * that answers incoming datagrams, and destroyEnvironment stops that thread. startSearch runs one
 * scan under scanLock, with DeviceManager notified before and after it. WiFi scans stop early when
 * DeviceManager flags an environment reset or its network type leaves WiFi.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Set;

import org.json.JSONObject;

public class DeviceDiscovery {
	private static DeviceDiscovery instance = null;
	private boolean scanning = false;
	private Object scanLock = new Object();
	/**
	 * 0 selects WiFi and 1 selects Bluetooth in scanDevice; it is only assigned in
	 * resetEnvironment.
	 */
	private int networkType = 0;
	private WifiScanServerThread serverThread = null;
	/**
	 * Time in milliseconds when the server thread was last shut down, used by resetEnvironment to
	 * delay a quick restart.
	 */
	private long lastStopTime = 0;
	private Object environmentLock = new Object();

	public static DeviceDiscovery getInstance() {
		if (instance == null) {
			instance = new DeviceDiscovery();
		}

		return instance;
	}

	private DeviceDiscovery() {
	}

	/**
	 * Returns "" for a null device or when building fails, and scanOneBt still forwards that
	 * string; the Bluetooth address stands in as myID and needReturn is always false.
	 */
	private String buildBondedDeviceInfo(BluetoothDevice device) {
		String info = "";
		try {
			if (device == null) {
				return info;
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("myName", device.getName());
			jsonObject.put("myVersionName",
					ServiceApplication.instance.getServiceVersionName());
			jsonObject.put("myID", device.getAddress());
			jsonObject.put("needReturn", false);
			jsonObject.put("myOsVersion", "");
			jsonObject.put("myWiFiMac", "");
			info = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	private void scanAllBt(String myInfo) {
		try {
			BluetoothAdapter adapter = ServiceApplication.instance.getBluetoothAdapter();
			if (adapter == null || !adapter.isEnabled()) {
				AppLog.info("DeviceDiscovery", "scanAllBt BluetoothAdapter is null or disabled");
				return;
			}

			Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
			if (bondedDevices == null) {
				AppLog.info("DeviceDiscovery", "scanAllBt Can't get BT getBondedDevices");
				return;
			}

			// All devices share one timestamp, and only the last one iterated gets isScanEnd true;
			// with 3 bonded devices, count reaches 3 only on the third.
			if (bondedDevices.size() > 0) {
				long timeStamp = System.currentTimeMillis();
				int count = 0;
				for (BluetoothDevice device : bondedDevices) {
					count++;
					if (count == bondedDevices.size()) {
						scanOneBt(myInfo, device, timeStamp, true);
					} else {
						scanOneBt(myInfo, device, timeStamp, false);
					}
				}
			} else {
				// An empty bonded set clears the known device list instead of reporting anything.
				DeviceManager.getInstance().clearDeviceInfoList(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void scanOneBt(String myInfo, BluetoothDevice device, long timeStamp,
			boolean isScanEnd) {
		if (TextUtils.isEmpty(myInfo) || device == null) {
			AppLog.info("DeviceDiscovery", "scanOneBt stop, myInfo or device is invalid,"
					+ " or device's state is not BOND_BONDED");
			return;
		}

		String deviceInfo = buildBondedDeviceInfo(device);
		// protocol 1: Bluetooth
		DeviceManager.getInstance().onDeviceInfoReceived(deviceInfo, 1,
				device.getAddress(), timeStamp, isScanEnd);
	}

	/**
	 * The packet aimed at the pair port is replaced by one aimed at the fallback port in WiFi
	 * mode. The 5 ms sleep after each send keeps consecutive sends at least that far apart during
	 * subnet sweeps, and on any failure the error is printed and the socket closed.
	 */
	private void sendUdp(String address, String content) {
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			InetAddress targetIP = InetAddress.getByName(address);
			DatagramPacket dp = new DatagramPacket(content.getBytes(), content.getBytes().length,
					targetIP, ServiceConfig.getPairPort());
			if (ServiceConfig.isWifiMode()) {
				dp = new DatagramPacket(content.getBytes(), content.getBytes().length, targetIP,
						ServiceConfig.getFallbackPort());
			}
			ds.send(dp);
			Thread.sleep(5);
			ds.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unicasts only to the supplied addresses, skipping entries with an empty wifiAddress.
	 */
	private void scanAllWifi(String myInfo, ArrayList<DeviceInfo> pcList) {
		AppLog.info("DeviceDiscovery", "WIFI Scan start");
		for (DeviceInfo pc : pcList) {
			if (DeviceManager.getInstance().isDiscoverEnvReset()) {
				AppLog.info("DeviceDiscovery", "scanAllWifi need stop scan");
				// Clearing the flag consumes the reset request so the next scan is not stopped by
				// it.
				DeviceManager.getInstance().setDiscoverEnvReset(false);
				return;
			}

			if (DeviceManager.getInstance().networkType != 0) {
				AppLog.info("DeviceDiscovery",
						"scanAllWifi networkType = " + DeviceManager.getInstance().networkType);
				return;
			}

			if (TextUtils.isEmpty(pc.wifiAddress)) {
				AppLog.info("DeviceDiscovery",
						"Invalid IP during scanWifi, address = " + pc.wifiAddress);
				continue;
			}
			scanOneWifi(pc.wifiAddress, myInfo);
		}
		AppLog.info("DeviceDiscovery", "WIFI Scan end");
	}

	/**
	 * Each non-loopback address without ':' and with exactly 4 bytes gets its whole /24 swept; any
	 * exception ends the sweep.
	 */
	private void scanWifiSubnets(String myInfo) {
		try {
			AppLog.info("DeviceDiscovery", "WIFI Scan All start");
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isLoopbackAddress() != true
							&& inetAddress.getHostAddress().indexOf(":") == -1) {
						byte[] ipBytes = inetAddress.getAddress();
						if (ipBytes != null && ipBytes.length == 4) {
							// probe every other host of the local /24 subnet
							for (int i = 1; i < 255; i++) {
								// These checks run before every address, so a reset, a network
								// change or leaving the not-connected state ends the sweep after
								// at most one more send.
								if (DeviceManager.getInstance().isDiscoverEnvReset()) {
									AppLog.info("DeviceDiscovery", "scanAllWifi need stop scan");
									DeviceManager.getInstance().setDiscoverEnvReset(false);
									return;
								}

								if (DeviceManager.getInstance().networkType != 0) {
									AppLog.info("DeviceDiscovery", "scanAllWifi networkType = "
											+ DeviceManager.getInstance().networkType);
									return;
								}

								// state 1: not connected
								if (DeviceManager.getInstance().serviceController
										.getServiceState() != 1) {
									AppLog.info("DeviceDiscovery",
											"scanAllWifi Service does not in Not Connected state, stop Scan");
									return;
								}

								if (i == (ipBytes[3] & 0xFF)) {
									continue;
								}
								String address = (ipBytes[0] & 0xff) + "." + (ipBytes[1] & 0xff)
										+ "." + (ipBytes[2] & 0xff) + "." + i;
								scanOneWifi(address, myInfo);
							}
						}
					}
				}
			}
			AppLog.info("DeviceDiscovery", "WIFI Scan All end");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also called by WifiScanReplyThread to answer a peer; nothing is sent unless
	 * ScreenShareManager reports WiFi and no type change in progress.
	 */
	void scanOneWifi(String ipAdress, String myInfo) {
		if (ScreenShareManager.getInstance().getNetworkType() == 0
				&& !ScreenShareManager.getInstance().isNetworkTypeChanging()) {
			sendUdp(ipAdress, myInfo);
		} else {
			AppLog.info("DeviceDiscovery", "scanOneWifi, dont allow scanWiFi");
		}
	}

	/**
	 * An empty own-info string ends the call before the scanning flag or notifications are
	 * touched. The finally block clears scanning and sends the update notification even when the
	 * scan throws.
	 */
	private void scanDevice(ArrayList<DeviceInfo> pcList) {
		String myInfo = DeviceManager.getInstance().buildMyInfoJson(true);
		AppLog.info("DeviceDiscovery", "scanDevice mNetworkType = " + networkType + ";myInfo=="
				+ myInfo);
		if (TextUtils.isEmpty(myInfo)) {
			return;
		}
		synchronized (scanLock) {
			try {
				scanning = true;
				DeviceManager.getInstance().notifyServiceRefresh();
				// network type 0 scans over WiFi, 1 over bonded Bluetooth devices
				if (networkType == 0) {
					// Without known addresses the whole local subnet is swept instead.
					if (pcList == null || pcList.size() == 0) {
						scanWifiSubnets(myInfo);
					} else {
						scanAllWifi(myInfo, pcList);
					}
				} else if (networkType == 1) {
					scanAllBt(myInfo);
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			} finally {
				scanning = false;
				DeviceManager.getInstance().notifyServiceUpdate();
			}
		}
	}

	/**
	 * destroyEnvironment runs before networkType is assigned because it compares the new type
	 * against the old one.
	 */
	public void resetEnvironment(int newNetworkType, boolean forceDestroy) {
		synchronized (environmentLock) {
			destroyEnvironment(newNetworkType, forceDestroy);
			boolean isOn = ScreenShareManager.getInstance().isOn();
			networkType = newNetworkType;
			AppLog.info(
					"DeviceDiscovery",
					"resetEnvironment mNetworkType = "
							+ TransportNames.transportName(networkType) + ", isOn = "
							+ isOn);
			if (isOn && ServiceApplication.instance.isModeEnabled()) {
				try {
					// A restart within 500 ms of the last stop sleeps a full 500 ms; stopped 200
					// ms ago, it still waits 500, not 300.
					if (System.currentTimeMillis() - lastStopTime < 500) {
						Thread.sleep(500);
					}
				} catch (InterruptedException e1) {
				}
				if (networkType == 0) {
					if (serverThread == null) {
						serverThread = new WifiScanServerThread(this);
						serverThread.start();
						AppLog.info("DeviceDiscovery", "resetEnvironment, wifiPairingThread started");
					} else {
						serverThread.wakeUp();
					}
				}
			}
		}
	}

	/**
	 * The scan runs synchronously on the caller's thread; a call while scanning returns at once.
	 * The reset flag is cleared first so a stale request does not end the new scan immediately.
	 */
	public void startSearch(ArrayList<DeviceInfo> pcList) {
		if (scanning) {
			AppLog.info("DeviceDiscovery", "Scaning now, return");
			return;
		}

		AppLog.info("DeviceDiscovery", "startSearch, before enter mLock");
		AppLog.info("DeviceDiscovery", "startSearch, in mLock");
		DeviceManager.getInstance().setDiscoverEnvReset(false);
		AppLog.info("DeviceDiscovery", "startSearch, in mLock, before scanDevice");
		scanDevice(pcList);
	}

	/**
	 * Stops the server thread when forced, when the network type changes, or when
	 * ScreenShareManager is off, and records the stop time.
	 */
	public void destroyEnvironment(int newNetworkType, boolean forceDestroy) {
		if (forceDestroy || newNetworkType != networkType
				|| !ScreenShareManager.getInstance().isOn()) {
			if (serverThread != null) {
				AppLog.info("DeviceDiscovery", "destroyEnvironment, destroy wifiPairingThread");
				serverThread.shutdown();
				serverThread = null;
				lastStopTime = System.currentTimeMillis();
			}
		}
	}

	public boolean isScanning() {
		return scanning;
	}
}
