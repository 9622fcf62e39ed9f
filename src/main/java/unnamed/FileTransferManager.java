/*
 * Coordinates outgoing and incoming file transfers for the screen-share service. sendFile starts
 * everything on first use, then either hands a task to zipQueue or adds it to pendingSends and
 * wakes waiters on that list. Incoming packets go to packetTransfer through onMessage, and
 * progress reports arrive through informFileSent and informReceivedFile, which clean up zipped
 * copies and notify the app through ScreenShareService. A completed zipped receive goes to
 * unzipQueue instead of being reported at once. The class can only be loaded after the service
 * application instance is set, and the constructor clears the temporary zip directories before it
 * creates and starts the SessionManager.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager {

	/**
	 * This is the first choice of directory for temporary zip names, and its contents are emptied
	 * when a manager is constructed.
	 */
	private static final String tmpZipDir = Environment
			.getExternalStorageDirectory()
			+ "/.screenshare/screenshare/tmpzip/";

	/**
	 * This is built when the class is loaded, so ServiceApplication.instance must already be
	 * set by then.
	 */
	private static final String dataTmpZipDir = (new StringBuilder(
			"/data/data/")).append(
			com.galvalia.screenshare.service.ServiceApplication.instance.app.getPackageName())
			.append("/files/tmpzip/").toString();
	/**
	 * Written under the pendingSends lock in stop, and reset to false in start before a new sender
	 * thread is made.
	 */
	boolean senderStopped;
	private Thread senderThread;
	SessionManager connector;
	/**
	 * Tasks waiting to be sent, guarded by the list's own monitor and emptied by stop.
	 */
	final ArrayList pendingSends;

	/**
	 * Guarded by its own monitor, and entries leave it on cancelTask or when a send reports state
	 * 100.
	 */
	final ArrayList sentFiles;
	PacketFileTransfer packetTransfer;

	private ScreenShareService service;
	private BackgroundQueue zipQueue;
	private BackgroundQueue unzipQueue;

	/**
	 * Linear scan using FileTransferTask.equals that returns the first matching index, or -1;
	 * callers hold the list's lock.
	 */
	private int indexOfItem(ArrayList arraylist,
			FileTransferTask task) {
		for (int i = 0; i < arraylist.size(); i++) {
			if (((FileTransferTask) arraylist.get(i)).equals(task))
				return i;
		}

		return -1;
	}

	/**
	 * deleteSelf false empties the directory but keeps it; entries below it are always removed
	 * themselves.
	 */
	private void deleteRecursively(File file, boolean deleteSelf) {
		if (!file.exists())
			return;
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File afile[] = file.listFiles();
			int i = 0;
			do {
				if (i >= afile.length)
					break;
				// Children are always deleted with deleteSelf true, so whole subtrees disappear
				// and only the top directory may survive.
				deleteRecursively(afile[i], true);
				i++;
			} while (true);
			if (deleteSelf)
				file.delete();
		}
	}

	/**
	 * Failures are printed and swallowed so that construction continues.
	 */
	private void clearTempDirs() {
		try {
			deleteRecursively(new File(tmpZipDir), false);
			deleteRecursively(new File(dataTmpZipDir), false);
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}
	}

	public String getPathFor(String packageName, String serverPath) {
		return ScreenShareService.queryFilePath(packageName, serverPath);
	}

	/**
	 * Each part is started only if it exists, and a sender thread is created only when none is
	 * held, so repeated calls add no second sender.
	 */
	public void start() {
		if (packetTransfer != null)
			packetTransfer.startManager();

		if (zipQueue != null)
			zipQueue.start();
		if (unzipQueue != null)
			unzipQueue.start();

		if (senderThread == null) {
			senderStopped = false;
			senderThread = new Thread(new SendQueueWorker(this));
			senderThread.setName("FTFileTransfer-SenderThread");
			senderThread.start();

		}
	}

	public void onMessage(PacketHeader packetheader) {
		if (packetTransfer != null)
			packetTransfer.onPackageReceived(packetheader);
	}

	/**
	 * A null item is ignored, but the sender is still started. With zip true the item goes
	 * through zipQueue first; otherwise it joins pendingSends and the sender is woken.
	 */
	public void sendFile(FileTransferTask task, boolean zip) {
		if (senderThread == null) {
			start();
		}
		if (task == null) {
			return;
		}
		if (zip) {
			AppLog.info("FTFileTransfer",
					(new StringBuilder("zipUnzip, sendFile, filePath = ")).append(
							task.clientPath).toString());
			zipQueue.enqueue(task);
		} else {
			synchronized (pendingSends) {
				AppLog.info("FTFileTransfer",
						(new StringBuilder("sendFile : ")).append(
								task.clientPath).toString());
				pendingSends.add(task);
				pendingSends.notifyAll();
			}
		}
		return;
	}

	/**
	 * Null or empty input is ignored. The JSON must carry packageName, methodName, result and
	 * extraInfo, and any missing key throws JSONException, which is printed, and the app callback
	 * is skipped.
	 */
	public void onRemoteFileReceiveError(String json) {
		AppLog.info("FTFileTransfer",
				(new StringBuilder("onRemoteFileReceiveError, json = ")).append(
						json).toString());
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(json);
			ScreenShareService.notifyAppCallback(jsonobject.getString("packageName"),
					jsonobject.getString("methodName"),
					jsonobject.getInt("result"),
					jsonobject.getString("extraInfo"));
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace(System.err);
		}
	}

	/**
	 * Builds the same four-key JSON that onRemoteFileReceiveError reads, with methodName fixed to
	 * "sendFile", and passes it on with the code 100.
	 */
	public void reportSendFileResult(String packageName, int result, String extraInfo) {
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("packageName", packageName);
			jsonobject.put("methodName", "sendFile");
			jsonobject.put("result", result);
			jsonobject.put("extraInfo", extraInfo);
			ScreenShareService.sendResult(100, jsonobject.toString());
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace(System.err);
		}
		return;
	}

	public void informFileSent(String packageName, String clientPath, String extraInfo, int state,
			String zipClientPath) {
		AppLog.info("FTFileTransfer",
				"informFileSent(); go into createWakeLock");
		ScreenShareService.refreshWakeLock();
		if (!TextUtils.isEmpty(zipClientPath)) {
			AppLog.info(
					"FTFileTransfer",
					(new StringBuilder("zipUnzip, informFileSent, the file is zipped, state = "))
							.append(state).toString());
			// The zipped copy is kept while state is between 0 and 99. For example, state 50 keeps
			// it, while state 100 or -1 deletes it.
			if (state < 0 || state >= 100) {
				(new File(zipClientPath)).delete();
			}
		}
		try {
			ScreenShareService.notifyAppCallbackPair(packageName, clientPath, extraInfo, state);
			// The lookup object carries only the package and path fields, so removal depends on
			// how FileTransferTask.equals compares them.
			if (state == 100) {
				// Only a state of exactly 100 removes the task from sentFiles. Other states just
				// reach the app callback.
				synchronized (sentFiles) {
					FileTransferTask task = new FileTransferTask(
							packageName, "", clientPath, "", extraInfo);
					int j = indexOfItem(sentFiles, task);
					if (j >= 0) {
						sentFiles.remove(j);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}
	}

	public void informReceivedFile(String packageName, String remotePackageName, String clientPath, String serverPath,
			String extraInfo, int state, String zipServerPath) {
		AppLog.info("FTFileTransfer",
				"informReceivedFile(); go into createWakeLock");
		ScreenShareService.refreshWakeLock();
		if (!TextUtils.isEmpty(zipServerPath)) {
			AppLog.info(
					"FTFileTransfer",
					(new StringBuilder("zipUnzip, informReceivedFile, the file is zipped, state = "))
							.append(state).toString());
			// The bounds differ from informFileSent here: state 100 keeps the zip for unzipping,
			// and only a negative state or one above 100 deletes it.
			if (state < 0 || state > 100) {
				(new File(zipServerPath)).delete();
			} else if (state == 100) {
				FileTransferTask task = new FileTransferTask();
				task.packageName = packageName;
				task.remotePackageName = remotePackageName;
				task.clientPath = clientPath;
				task.serverPath = serverPath;
				task.extraInfo = extraInfo;
				task.zipServerPath = zipServerPath;
				// Returning here means the app is not told about a completed zipped file by this
				// method.
				unzipQueue.enqueue(task);
				return;
			}
		}
		if (state == 100) {
			AppLog.info("FTFileTransfer", (new StringBuilder(
					"informReceivedFile, filePath = ")).append(serverPath).toString());
		}
		try {
			// Exceptions from the callback are printed and swallowed.
			ScreenShareService.notifyAppCallbackData(remotePackageName, clientPath, serverPath, extraInfo, state);
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}
	}

	/**
	 * An item still in pendingSends is simply dropped. An item already in sentFiles is removed and
	 * marked pending, and a Wi-Fi send of it in flight is marked done.
	 */
	public boolean cancelTask(FileTransferTask task) {
		// The pendingSends lock is released before the sentFiles lock is taken, so this method
		// never holds both at once.
		synchronized (pendingSends) {
			int i = indexOfItem(pendingSends, task);
			if (i >= 0) {
				pendingSends.remove(i);
				return true;
			}
		}
		synchronized (sentFiles) {
			int j = indexOfItem(sentFiles, task);
			if (j >= 0) {
				((FileTransferTask) sentFiles.remove(j)).pending = true;
				// This runs while the sentFiles lock is held.
				connector.delegate.cancel(task);
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, path "/a/b/photo.jpg" and tag "x" give tmpZipDir + "photo.jpg_x_tmp_0_" plus the
	 * current milliseconds. If tmpZipDir cannot be created, the service files directory is used
	 * instead.
	 */
	String getZipFileName(String path, String tag) {
		String dirPath = tmpZipDir;
		File file = new File(dirPath);
		AppLog.debug("FTFileTransfer",
				(new StringBuilder("f.exists() = ")).append(file.exists())
						.toString());
		// mkdirs is tried only when the directory is missing. If it fails, the service files
		// directory is used, and dataTmpZipDir is used only when that is null.
		if (!file.exists() && !file.mkdirs()) {
			AppLog.info("FTFileTransfer",
					"zipUnzip, getZipFileName, /sdcard does not exist");
			File file1 = service.getFilesDir();
			if (file1 == null) {
				AppLog.info("FTFileTransfer",
						"zipUnzip, getZipFileName, cannot get the default dir");
				dirPath = dataTmpZipDir;
				File file2 = new File(dirPath);
				if (!file2.exists()) {
					file2.mkdirs();
				}
			} else {
				dirPath = file1.getAbsolutePath();
			}
		}
		// The files-directory path from getAbsolutePath has no trailing slash, so one is added
		// before the name is joined.
		if (!dirPath.endsWith("/")) {
			dirPath = (new StringBuilder(String.valueOf(dirPath))).append("/").toString();
		}
		// Only the last path segment is kept, and a path with no slash is used whole.
		int i = path.lastIndexOf("/");
		String basePath;
		if (i != -1) {
			basePath = (new StringBuilder(String.valueOf(dirPath))).append(path.substring(i + 1,
					path.length())).toString();
		} else {
			basePath = (new StringBuilder(String.valueOf(dirPath))).append(path).toString();
		}
		String fileName;
		// a running counter plus the current time keeps the name unique
		synchronized (this) {
			String prefix = (new StringBuilder(String.valueOf(basePath))).append("_").append(tag)
					.append("_tmp_").toString();
			int j = 0;
			// The counter rises and the clock is read again on each try until a name with no
			// existing file is found, all while the monitor of this is held.
			while (true) {
				fileName = (new StringBuilder(String.valueOf(prefix))).append(j).append("_")
						.append(System.currentTimeMillis()).toString();
				if (!(new File(fileName)).exists())
					break;
				AppLog.info("FTFileTransfer",
						(new StringBuilder(
								"zipUnzip, getZipFileName, fileName duplicated : "))
								.append(fileName).toString());
				j++;
			}
		}
		AppLog.info("FTFileTransfer",
				(new StringBuilder("zipUnzip, getZipFileName, fileName = "))
						.append(fileName).toString());
		return fileName;
	}

	/**
	 * The sender thread is stopped and joined before packetTransfer and the queues. If the join is
	 * interrupted, senderThread stays set, so start() will not make a new one.
	 */
	public void stop() {
		// Clearing drops every queued send, and notifyAll wakes a sender waiting on the list.
		synchronized (pendingSends) {
			senderStopped = true;
			pendingSends.clear();
			pendingSends.notifyAll();
		}
		if (senderThread != null) {
			try {
				senderThread.join();
				senderThread = null;
			} catch (InterruptedException interruptedexception) {
			}
		}
		// packetTransfer and both queues are stopped only after the sender join has returned or
		// been interrupted.
		if (packetTransfer != null)
			packetTransfer.stopManager();

		if (zipQueue != null)
			zipQueue.stop();
		if (unzipQueue != null)
			unzipQueue.stop();
	}

	/**
	 * These methods pass straight through to static ScreenShareService calls.
	 */
	public boolean sendMessage(PacketHeader packetheader) {
		return ScreenShareService.sendFilePackage(packetheader);
	}

	public boolean canSend(String packageName) {
		return ScreenShareService.isAppRegistered(packageName);
	}

	public String getServiceInfo() {
		return ScreenShareService.getDeviceInfoUnchecked();
	}

	public boolean isConnected() {
		return ScreenShareService.isServiceConnected();
	}

	public int getState() {
		return ScreenShareService.getNetworkStatus();
	}

	public FileTransferManager(ScreenShareService service) {
		// connector stays null while the lists, packetTransfer, the queues and the temp cleanup
		// are set up, and it is created and started last.
		connector = null;
		this.service = service;
		pendingSends = new ArrayList();
		sentFiles = new ArrayList();
		packetTransfer = new PacketFileTransfer(this);
		zipQueue = new ZipFileTask(this);
		unzipQueue = new UnzipFileTask(this);
		clearTempDirs();
		connector = new SessionManager(this);
		connector.start();
	}
}
