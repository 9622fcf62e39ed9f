/*
 * Timer job that drops incoming files that have stalled. When the host is connected, it scans
 * manager.receivingFiles while holding that map's lock and closes each file whose ReceivingFile
 * reports a timeout. Timed-out keys are collected during the scan and removed afterwards. Entries
 * whose reported flag is set also get a -6 notice sent to the host. While the host is
 * disconnected, nothing is checked or removed.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;

class ReceiveTimeoutTask extends TimerTask {

    final PacketFileTransfer manager;

    ReceiveTimeoutTask(PacketFileTransfer manager) {

        this.manager = manager;
    }

    private void checkReceivingFileList() {
        if (manager.host.isConnected()) {
            synchronized (manager.receivingFiles) {
                AppLog.info("FTFileTransfer", "checkReceivingFileList, mReceivingFileList.size() = " + manager.receivingFiles.size());
                Set keys = manager.receivingFiles.keySet();
                ArrayList timeoutKey = new ArrayList();
                Iterator iterator = keys.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        // Remove the timed out entries after iterating so the key set is not modified while in use
                        for (Object timedOutKey : timeoutKey) {
                            manager.receivingFiles.remove(timedOutKey);
                        }
                        break;
                    }

                    String key = (String)iterator.next();
                    ReceivingFile receivingFile = (ReceivingFile) manager.receivingFiles.get(key);
                    // Entries with a null value are skipped and stay in the map.
                    if (receivingFile != null && receivingFile.isTimedOut()) {
                        AppLog.info("FTFileTransfer", "checkReceivingFileList, BT receive file timeout, remove from mReceivingFileList, path = " + receivingFile.task.zipServerPath);
                        receivingFile.closeFile();
                        timeoutKey.add(key);
                        // Only entries whose reported flag is set produce the -6 notice; the
                        // others are closed and removed without a notice.
                        if (receivingFile.reported) {
                            manager.host.informReceivedFile(receivingFile.task.packageName, receivingFile.task.remotePackageName, receivingFile.task.clientPath, receivingFile.task.serverPath, receivingFile.task.extraInfo, -6, receivingFile.task.zipServerPath);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        this.checkReceivingFileList();
    }
}
