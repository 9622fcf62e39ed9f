package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends files through pendingSends or via zipQueue, unzips received archives through unzipQueue,
 * and passes transfer states to app callbacks.
 */
public class FileTransferManager {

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
	boolean senderStopped;
	private Thread senderThread;
	SessionManager connector;
	final ArrayList pendingSends;

	final ArrayList sentFiles;
	PacketFileTransfer messageReceiver;

	private ScreenShareService service;
	private BackgroundQueue zipQueue;
	private BackgroundQueue unzipQueue;

	private int indexOfItem(ArrayList arraylist,
			FileTransferTask task) {
		for (int i = 0; i < arraylist.size(); i++) {
			if (((FileTransferTask) arraylist.get(i)).equals(task))
				return i;
		}

		return -1;
	}

	/**
	 * flag false empties the directory but keeps it; entries below it are always removed
	 * themselves.
	 */
	private void deleteRecursively(File file, boolean flag) {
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
				deleteRecursively(afile[i], true);
				i++;
			} while (true);
			if (flag)
				file.delete();
		}
	}

	private void clearTempDirs() {
		try {
			deleteRecursively(new File(tmpZipDir), false);
			deleteRecursively(new File(dataTmpZipDir), false);
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}
	}

	public String getPathFor(String s, String s1) {
		return ScreenShareService.queryFilePath(s, s1);
	}

	public void start() {
		if (messageReceiver != null)
			messageReceiver.startManager();

		if (zipQueue != null)
			zipQueue.start();
		if (unzipQueue != null)
			unzipQueue.start();

		// Repeated calls start no second sender thread while one exists.
		if (senderThread == null) {
			senderStopped = false;
			Thread athread[] = new Thread[1];
			athread[0] = new Thread(new SendQueueWorker(this));
			Thread thread1 = athread[0];
			thread1.setName("FTFileTransfer-SenderThread");
			senderThread = thread1;
			senderThread.start();

		}
	}

	public void onMessage(PacketHeader packetheader) {
		if (messageReceiver != null)
			messageReceiver.onPackageReceived(packetheader);
	}

	/**
	 * A null item is ignored, but the sender is still started. With flag true the item goes
	 * through zipQueue first; otherwise it joins pendingSends and the sender is woken.
	 */
	public void sendFile(FileTransferTask task, boolean flag) {
		if (senderThread == null) {
			start();
		}
		if (task == null) {
			return;
		}
		if (flag) {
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

	public void onRemoteFileReceiveError(String s) {
		AppLog.info("FTFileTransfer",
				(new StringBuilder("onRemoteFileReceiveError, json = ")).append(
						s).toString());
		if (TextUtils.isEmpty(s)) {
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(s);
			ScreenShareService.notifyAppCallback(jsonobject.getString("packageName"),
					jsonobject.getString("methodName"),
					jsonobject.getInt("result"),
					jsonobject.getString("extraInfo"));
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace(System.err);
		}
	}

	/**
	 * This builds the same four keys that onRemoteFileReceiveError reads back.
	 */
	public void reportSendFileResult(String s, int i, String s1) {
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("packageName", s);
			jsonobject.put("methodName", "sendFile");
			jsonobject.put("result", i);
			jsonobject.put("extraInfo", s1);
			ScreenShareService.sendResult(100, jsonobject.toString());
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace(System.err);
		}
		return;
	}

	public void informFileSent2(String s, String s1, String s2, int i,
			String s3) {
		AppLog.info("FTFileTransfer",
				"informFileSent(); go into createWakeLock");
		ScreenShareService.refreshWakeLock();
		if (!TextUtils.isEmpty(s3)) {
			AppLog.info(
					"FTFileTransfer",
					(new StringBuilder("zipUnzip, informFileSent, the file is zipped, state = "))
							.append(i).toString());
			// States 0 to 99 are progress and keep the temporary zip; 100 or a negative state ends
			// the transfer, so 40 keeps it while 100 and -1 delete it.
			if (i < 0 || i >= 100) {
				(new File(s3)).delete();
			}
		}
		try {
			ScreenShareService.notifyAppCallbackPair(s, s1, s2, i);
			// The lookup object carries only the package and path fields, so removal depends on
			// how FileTransferTask.equals compares them.
			if (i == 100) {
				synchronized (sentFiles) {
					FileTransferTask task = new FileTransferTask(
							s, "", s1, "", s2);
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

	public void informReceivedFile2(String s, String s1, String s2, String s3,
			String s4, int i, String s5) {
		AppLog.info("FTFileTransfer",
				"informReceivedFile(); go into createWakeLock");
		ScreenShareService.refreshWakeLock();
		if (!TextUtils.isEmpty(s5)) {
			AppLog.info(
					"FTFileTransfer",
					(new StringBuilder("zipUnzip, informReceivedFile, the file is zipped, state = "))
							.append(i).toString());
			// Unlike the sending side, 100 keeps the zip: the item is queued for unzipping, and
			// return skips the app callback below.
			if (i < 0 || i > 100) {
				(new File(s5)).delete();
			} else if (i == 100) {
				FileTransferTask task = new FileTransferTask();
				task.packageName = s;
				task.remotePackageName = s1;
				task.clientPath = s2;
				task.serverPath = s3;
				task.extraInfo = s4;
				task.zipServerPath = s5;
				unzipQueue.enqueue(task);
				return;
			}
		}
		if (i == 100) {
			AppLog.info("FTFileTransfer", (new StringBuilder(
					"informReceivedFile, filePath = ")).append(s3).toString());
		}
		try {
			ScreenShareService.notifyAppCallbackData(s1, s2, s3, s4, i);
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}
	}

	/**
	 * An item still in pendingSends is simply dropped. An item already in sentFiles is removed and
	 * marked pending, and a Wi-Fi send of it in flight is marked done.
	 */
	public boolean cancelTask(FileTransferTask task) {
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
				connector.delegate.cancel(task);
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, s "/a/b/photo.jpg" and s1 "x" give tmpZipDir + "photo.jpg_x_tmp_0_" plus the
	 * current milliseconds. If tmpZipDir cannot be created, the service files directory is used
	 * instead.
	 */
	String getZipFileName(String s, String s1) {
		String s2 = tmpZipDir;
		File file = new File(s2);
		AppLog.debug("FTFileTransfer",
				(new StringBuilder("f.exists() = ")).append(file.exists())
						.toString());
		if (!file.exists() && !file.mkdirs()) {
			AppLog.info("FTFileTransfer",
					"zipUnzip, getZipFileName, /sdcard does not exist");
			File file1 = service.getFilesDir();
			if (file1 == null) {
				AppLog.info("FTFileTransfer",
						"zipUnzip, getZipFileName, cannot get the default dir");
				s2 = dataTmpZipDir;
				File file2 = new File(s2);
				if (!file2.exists()) {
					file2.mkdirs();
				}
			} else {
				s2 = file1.getAbsolutePath();
			}
		}
		if (!s2.endsWith("/")) {
			s2 = (new StringBuilder(String.valueOf(s2))).append("/").toString();
		}
		int i = s.lastIndexOf("/");
		String s3;
		if (i != -1) {
			s3 = (new StringBuilder(String.valueOf(s2))).append(s.substring(i + 1,
					s.length())).toString();
		} else {
			s3 = (new StringBuilder(String.valueOf(s2))).append(s).toString();
		}
		String fileName;
		// a running counter plus the current time keeps the name unique
		synchronized (this) {
			String prefix = (new StringBuilder(String.valueOf(s3))).append("_").append(s1)
					.append("_tmp_").toString();
			int j = 0;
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
	 * The sender thread is stopped and joined before the receiver and the queues. If the join is
	 * interrupted, senderThread stays set, so start() will not make a new one.
	 */
	public void stop() {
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
		if (messageReceiver != null)
			messageReceiver.stopManager();

		if (zipQueue != null)
			zipQueue.stop();
		if (unzipQueue != null)
			unzipQueue.stop();
	}

	public boolean sendMessage(PacketHeader packetheader) {
		return ScreenShareService.sendFilePackage(packetheader);
	}

	public boolean canSend(String s) {
		return ScreenShareService.isAppRegistered(s);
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

	/**
	 * Leftover temporary zips are cleared before the session manager starts, so no new transfer
	 * can write into them first.
	 */
	public FileTransferManager(ScreenShareService service) {
		connector = null;
		this.service = service;
		pendingSends = new ArrayList();
		sentFiles = new ArrayList();
		messageReceiver = new PacketFileTransfer(this);
		zipQueue = new ZipFileTask(this);
		unzipQueue = new UnzipFileTask(this);
		clearTempDirs();
		connector = new SessionManager(this);
		connector.start();
	}
}
