package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ScreenShareServiceCallback;
import com.galvalia.screenshare.service.ServiceConfig;

import java.util.TreeMap;

/**
 * What ScreenShareService.onBind hands out: each IScreenShareService call is carried out on the
 * service's statics. An app registers with its own package, its peer app's package and its info;
 * data, intents and files then go to the app of that package on the peer device.
 */
public class RemoteApiImpl extends ScreenShareStub {
	final ScreenShareService service;

	public RemoteApiImpl(ScreenShareService service, Object unused) {
		super();
		this.service = service;
	}

	/** Marks the app active, keeps its info with its callback and tells the peer. */
	@Override
	public boolean registerCallbackWithInfo(ScreenShareServiceCallback callback, String packageName, String remotePackageName, String info) throws RemoteException {
		if (callback == null) {
			return false;
		}
		boolean registered;
		ConnectionInfo connectionInfo = new ConnectionInfo(packageName, remotePackageName, info, callback);
		synchronized (ScreenShareService.getCallbackLock()) {
			registered = ScreenShareService.getCallbacks().register(callback, connectionInfo);
		}
		synchronized (ScreenShareService.getRemoteRegisterInfos()) {
			ScreenShareService.getRemoteRegisterInfos().put(packageName, connectionInfo);
		}
		ScreenShareService.manager.addApp(packageName, remotePackageName);
		ScreenShareService.manager.activateApp(packageName);
		ScreenShareService.refreshRegisterInfos();
		return registered;
	}

	@Override
	public boolean registerCallback(ScreenShareServiceCallback callback) throws RemoteException {
		if (callback == null) {
			return false;
		}
		synchronized (ScreenShareService.getCallbackLock()) {
			return ScreenShareService.getCallbacks().register(callback);
		}
	}

	/** Takes the registration of the app back, here and on the peer. Returns 0, or -1 when it was not registered. */
	@Override
	public int disconnect(String packageName) throws RemoteException {
		ScreenShareServiceCallback callback;
		synchronized (ScreenShareService.getCallbackLock()) {
			callback = ScreenShareService.findCallback(packageName);
			ScreenShareService.getCallbacks().finishBroadcast();
		}
		if (callback == null) {
			return -1;
		}
		return ScreenShareService.unregisterCallbackForService(service, callback) ? 0 : -1;
	}

	/** The info the app of this package on the peer registered with, or null. */
	@Override
	public String getRemoteName(String packageName) throws RemoteException {
		TreeMap infos = ScreenShareService.getRegisterInfos();
		synchronized (infos) {
			ConnectionInfo info = (ConnectionInfo) infos.get(packageName);
			return info == null ? null : info.info;
		}
	}

	/** True when the link is up and the app is registered for this peer app. */
	@Override
	public boolean isAuthorized(String packageName, String remotePackageName) throws RemoteException {
		return ScreenShareService.checkAppStatus(packageName, remotePackageName) == 1
				&& ScreenShareService.isServiceConnected();
	}

	@Override
	public boolean isSupported(String packageName, String feature) throws RemoteException {
		return ScreenShareService.checkReadyForSyncing(packageName) == 1;
	}

	@Override
	public int setDisplayMode(String packageName, String remotePackageName) throws RemoteException {
		return ScreenShareService.checkAppStatus(packageName, remotePackageName);
	}

	@Override
	public int updateSession(String packageName, String token) throws RemoteException {
		return ScreenShareService.checkReadyForSyncing(packageName);
	}

	/** Sends the bytes to the app of the target package on the peer. 1 when queued, -1 without link. */
	@Override
	public int sendData(String packageName, String remotePackageName, byte[] data) throws RemoteException {
		ConnectionManager connection = ScreenShareService.getConnection();
		if (data == null || connection == null || !connection.isConnected()) {
			return -1;
		}
		connection.sendData(remotePackageName, data);
		return 1;
	}

	@Override
	public int sendFrame(String packageName, String remotePackageName, int index, byte[] frame) throws RemoteException {
		return sendData(packageName, remotePackageName, frame);
	}

	/** Starts the intent on the peer by its "startup" extra. 1 when queued, -1 without link. */
	@Override
	public int sendIntent(String packageName, Intent intent) throws RemoteException {
		ConnectionManager connection = ScreenShareService.getConnection();
		if (intent == null || connection == null || !connection.isConnected()) {
			return -1;
		}
		connection.sendIntent(intent);
		return 1;
	}

	@Override
	public int updateIntent(String packageName, Intent intent) throws RemoteException {
		return sendIntent(packageName, intent);
	}

	@Override
	public int forwardIntent(String packageName, Intent intent) throws RemoteException {
		return sendIntent(packageName, intent);
	}

	/**
	 * Asks the peer's service to enable the app of remotePackageName and start the intent for it;
	 * where that app is missing the peer shows tipMsg with downloadUrl. 1 when queued, -1 without
	 * link.
	 */
	@Override
	public int launchIntent(String packageName, String remotePackageName, Intent intent, String tipMsg, String downloadUrl) throws RemoteException {
		ConnectionManager connection = ScreenShareService.getConnection();
		if (connection == null || !connection.isConnected()) {
			return -1;
		}
		ScreenShareService.createWakeLock(true);
		connection.sendEnableRequest(packageName, remotePackageName, intent, tipMsg, downloadUrl);
		return 1;
	}

	/** Sends a file to the app of remotePackageName on the peer, which stores it under serverPath. */
	@Override
	public int registerDevice(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException {
		return sendFile(new FileTransferTask(packageName, remotePackageName, clientPath, serverPath, extraInfo), false);
	}

	/** As registerDevice, zipped on the way. */
	@Override
	public int startRemoteSession(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException {
		return sendFile(new FileTransferTask(packageName, remotePackageName, clientPath, serverPath, extraInfo), true);
	}

	private int sendFile(FileTransferTask info, boolean zip) {
		FileTransferManager fileTransfer = ScreenShareService.getFileTransfer();
		if (fileTransfer == null) {
			return -1;
		}
		fileTransfer.sendFile(info, zip);
		return 0;
	}

	/** Cancels a file sent by registerDevice or startRemoteSession. 0 when one was found. */
	@Override
	public int unregisterDevice(String packageName, String remotePackageName, String clientPath, String serverPath, String extraInfo) throws RemoteException {
		FileTransferManager fileTransfer = ScreenShareService.getFileTransfer();
		if (fileTransfer == null) {
			return -1;
		}
		return fileTransfer.cancelTask(new FileTransferTask(packageName, remotePackageName, clientPath, serverPath, extraInfo)) ? 0 : -1;
	}

	@Override
	public int startSharing(String packageName, String address, int id, Bitmap icon, String title, String text, int defaults, int type, int requestCode, Intent intent, int flags) throws RemoteException {
		ScreenShareService.showRemoteNotification(packageName, address, id, icon, title, text, defaults, type, requestCode, intent, flags);
		return 0;
	}

	@Override
	public int setOption(String packageName, String address, int id) throws RemoteException {
		ScreenShareService.cancelNotification(packageName, address, id);
		return 0;
	}

	@Override
	public String getSessionId() throws RemoteException {
		return ScreenShareService.getLocalDeviceId();
	}

	@Override
	public int getPort() throws RemoteException {
		return ServiceConfig.getDataPort();
	}

	@Override
	public String getDeviceName(String target) throws RemoteException {
		return ScreenShareService.manager == null ? null : ScreenShareService.manager.getServiceId();
	}

	@Override
	public String getDeviceAddress(String target) throws RemoteException {
		return ScreenShareService.manager == null ? null : ScreenShareService.manager.getServiceName();
	}

	@Override
	public String getPairingCode(String packageName, String target) throws RemoteException {
		return ScreenShareService.getDeviceInfoUnchecked();
	}

	@Override
	public String getToken(String packageName) throws RemoteException {
		return ScreenShareService.getCurrentDeviceInfo();
	}
}
