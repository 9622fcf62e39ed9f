/*
 * Tracks one incoming file whose pieces are written at given byte offsets through a
 * RandomAccessFile. writeChunk records activity, writes each piece, adds its length to a running
 * total and sends progress to the host at limited intervals. Once the total equals
 * task.fileLength, it closes the file, reports 100 or -999, and removes its own key from
 * manager.receivingFiles. lastActiveTime feeds isTimedOut, which ReceiveTimeoutTask polls to drop
 * files that have stalled.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

class ReceivingFile {

    final PacketFileTransfer manager;
    final FileTransferTask task;
    /**
     * Must equal this file's key in manager.receivingFiles, or the removal after completion will
     * miss the entry.
     */
    String key;
    private RandomAccessFile file;
    private long lastActiveTime;
    boolean reported;
    private int timeoutMs;
    private long lastReportTime;
    private ArrayList chunkIndexes;
    private long bytesReceived;
    private int bytesSinceReport;
    private long reportStep;


    public ReceivingFile(PacketFileTransfer manager, FileTransferTask task, RandomAccessFile randomAccessFile) {
        this.manager=manager;
        this.key = "";
        this.file = null;
        this.lastActiveTime = 0L;
        this.reported = false;
        // A file counts as timed out after 300000 ms, five minutes, without a write or close.
        this.timeoutMs = 300000;
        this.lastReportTime = System.currentTimeMillis();
        this.chunkIndexes = new ArrayList();
        this.bytesReceived = 0L;
        this.bytesSinceReport = 0;
        this.reportStep = 0L;
        this.task=task;

        if (randomAccessFile == null ) {
            AppLog.info("FTFileTransfer", "FTReceivingFile, Invalid file = null");

        }
        this.lastActiveTime = System.currentTimeMillis();
        this.file= randomAccessFile;
        this.chunkIndexes.add(0);
        // The report step is 1% of the file length; 10,000,000 bytes gives 100,000. A file under
        // 100 bytes gives 0, so the size test always passes and only the 3000 ms gap limits
        // reports.
        this.reportStep = task.fileLength / 100L;
    }

    public boolean isTimedOut() {
        long elapsed = System.currentTimeMillis() - this.lastActiveTime;
        return elapsed > (long)this.timeoutMs;
    }

    public boolean writeChunk(int seqNo,long position, byte[] buffer, int offset, int len) {
        boolean result = false;
        // Once closeFile has nulled the file, later chunks return false without being written.
        if (this.file == null || buffer == null ) {
            AppLog.info("FTFileTransfer", "FTReceivingFile, Invalid, mFile = " + this.file + ", buffer = " + buffer );
        } else try {
            this.lastActiveTime = System.currentTimeMillis();
            this.file.seek(position);
            this.file.write(buffer, offset, len);

            this.chunkIndexes.add(seqNo);
            // Completion is judged by the summed lengths, not by distinct sequence numbers, so a
            // piece written twice adds to the total twice.
            this.bytesReceived += (long)len;
            this.bytesSinceReport += len;
            boolean closeResult;

            // A progress report needs three things: at least reportStep bytes since the last
            // report, the file not yet complete, and more than 3000 ms since the last report.
            if ( this.bytesSinceReport >= this.reportStep && this.bytesReceived < task.fileLength && System.currentTimeMillis() - this.lastReportTime > 3000L) {
                int percent = 0;
                this.lastReportTime = System.currentTimeMillis();
                // For example, 2,500,000 of 10,000,000 bytes gives 25. The result is truncated, so
                // 99.9% reports 99.
                percent = (int)((double) this.bytesReceived * 1.0D / (double)this.task.fileLength * 100.0D);
                AppLog.info("FTFileTransfer", "FTReceivingFile, saveFile:" + this.task.serverPath + " received percent=" + percent);

                // Only values 1 to 99 are sent here; 0 is skipped, and 100 is reported by the
                // completion branch below.
                if (percent > 0 & percent < 100) {
                    this.manager.host.informReceivedFile(this.task.packageName, this.task.remotePackageName, this.task.clientPath, this.task.serverPath, this.task.extraInfo, percent, this.task.zipServerPath);
                }
                this.bytesSinceReport = 0;
            }

            if(this.bytesReceived == this.task.fileLength) {
                closeResult = this.closeFile();
                if (closeResult) {
                    AppLog.info("FTFileTransfer", "FTReceivingFile, saveFile, receive success path = " + this.task.serverPath);
                    this.manager.host.informReceivedFile(this.task.packageName, this.task.remotePackageName, this.task.clientPath, this.task.serverPath, this.task.extraInfo, 100, this.task.zipServerPath);
                } else {
                    AppLog.info("FTFileTransfer", "FTReceivingFile, saveFile, receive failed path = " + this.task.serverPath);
                    this.manager.host.informReceivedFile(this.task.packageName, this.task.remotePackageName, this.task.clientPath, this.task.serverPath, this.task.extraInfo, -999, this.task.zipServerPath);
                }

                // The map is locked because ReceiveTimeoutTask iterates it under the same lock on
                // its timer thread.
                synchronized(this.manager.receivingFiles) {
                    AppLog.info("FTFileTransfer", "Remove self from mReceivingFileList, checkReceivingFileList");
                    this.manager.receivingFiles.remove(key);
                }
            }
            result = true;
        }catch (IOException e) {
            e.printStackTrace(System.err);
        }

        return result;
    }


    /**
     * Clearing the file reference makes later closeFile and writeChunk calls return false. Closing
     * also refreshes the activity time.
     */
    public boolean closeFile() {
        boolean result = false;
        if(this.file == null) {
            AppLog.info("FTFileTransfer", "FTReceivingFile, Invalid, mFile = " + this.file);
        } else {
            try {
                this.lastActiveTime = System.currentTimeMillis();
                this.file.close();
                this.file = null;
                result = true;
            } catch (IOException e) {
                e.printStackTrace(System.err);
            }
        }

        return result;
    }
}
