package unnamed;

import com.galvalia.screenshare.ScreenShareService;

/**
 * What ScreenShareManager's package watcher does: a removed app is gone, as a crashed one is to
 * CrashCheckTask, so its device is deactivated and the peer is told (result 102). An added app has
 * nothing to take back; it registers itself when it starts.
 */
class AppPackageListener implements PackageListener {
	public void onPackageAdded(String packageName) {
	}

	public void onPackageRemoved(String packageName) {
		ScreenShareManager.getInstance().deactivateApp(packageName);
		ScreenShareService.removeRemoteRegisterInfo(packageName);
	}
}
