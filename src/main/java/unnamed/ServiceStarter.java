package unnamed;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.util.Timer;

/**
 * Sets ScreenShareService up once per process: the manager, the link to the peer, the file
 * transfer, the receiver of radio changes, the wake-lock releaser and the hotspot and crashed-app
 * checks.
 */
public class ServiceStarter {
	private static ServiceStarter instance = null;

	private final Service service;

	private ServiceStarter(Service service) {
		this.service = service;
	}

	public static synchronized ServiceStarter getInstance(Service service) {
		if (instance == null) {
			instance = new ServiceStarter(service);
			instance.start();
		}
		return instance;
	}

	private void start() {
		AppLog.info("ScreenShareService", "ServiceStarter, start");
		ScreenShareService.manager = ScreenShareManager.getInstance();
		ScreenShareService.setConnection(new ConnectionManager());
		FileTransferManager fileTransfer = new FileTransferManager((ScreenShareService) service);
		ScreenShareService.setFileTransfer(fileTransfer);
		fileTransfer.start();

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction("forget_current");
		filter.addAction("select_new");
		filter.addAction("disconnect");
		ScreenShareService.setIntentFilter(filter);
		// The receiver waits for a radio to settle: on its own thread, so the screen stays responsive.
		HandlerThread receiverThread = new HandlerThread("ScreenShareService-NetworkReceiver");
		receiverThread.start();
		service.registerReceiver(ScreenShareService.getStateReceiver(), filter, null, new Handler(receiverThread.getLooper()));

		WakeLockReleaser releaser = new WakeLockReleaser();
		releaser.setDaemon(true);
		releaser.start();
		ScreenShareService.setWakeLockReleaser(releaser);

		Timer timer = new Timer("ScreenShareService-SyncTimer", true);
		timer.schedule(new HotspotCheckTask(), 2000L, 2000L);
		timer.schedule(new CrashCheckTask(), 10000L, 10000L);
		ScreenShareService.setSyncTimer(timer);
	}
}
