/*
 * Background queue job that expands a received zip. unzip looks for the entry whose name equals
 * the destination path and writes that entry's bytes to the path. process then deletes the zip and
 * reports 100 to the manager. If unzip fails, process deletes the zip, reports send result 12 and
 * informs the host of -999. The zip is deleted in both cases.
 */
package unnamed;

import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UnzipFileTask extends BackgroundQueue
{
    final FileTransferManager manager;

    public UnzipFileTask(FileTransferManager manager)
    {
        super("FTFileTransfer-UnzipFileTaskThread");
        this.manager=manager;

    }

    private boolean unzip(String srcZipFileName, String destFileName)
    {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            AppLog.info("FTFileTransfer", "zipUnzip, UnzipFileTask.unzip, source = " + srcZipFileName + ", dest = " + destFileName);
            fis = new FileInputStream(srcZipFileName);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // The entry name must equal the full destination path. ZipFileTask names its
                // single entry after task.serverPath, which is the path passed here as
                // destFileName.
                if (!TextUtils.isEmpty(filename) && filename.equals(destFileName)) {
                    byte[] buffer = new byte[2048];
                    // Closed in the finally block, so the output file is released even if copying
                    // fails partway.
                    BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(destFileName), buffer.length);
                    try {
                        int size =0;
                        while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                }
            }
            // Returns true even when no entry matched and nothing was written; only an IOException
            // leads to false.
            return true;
        }catch (IOException e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
        return false;
    }

    @Override
    protected void process(FileTransferTask task)
    {
        File zipFile = new File(task.zipServerPath);
        // The times are used only for the log line that follows.
        long startTime = System.currentTimeMillis();
        boolean bSucceed = unzip(task.zipServerPath, task.serverPath);
        long endTime = System.currentTimeMillis();
        if (bSucceed)
        {
            File srcFile = new File(task.serverPath);
            AppLog.info("FTFileTransfer", "zipUnzip, UnzipFileTask.processFile, unzip success, fileName = " + task.zipServerPath + ", size: " + zipFile.length() + " -> " + srcFile.length() + ", useTime = " + (endTime - startTime));
            zipFile.delete();
            manager.informReceivedFile(task.packageName, task.remotePackageName, task.clientPath, task.serverPath, task.extraInfo, 100, "");
            return;
        }
        AppLog.info("FTFileTransfer", "zipUnzip, UnzipFileTask.processFile, unzip failed");
        zipFile.delete();
        manager.reportSendFileResult(task.packageName, 12, task.extraInfo);
        manager.informReceivedFile(task.packageName, task.remotePackageName, task.clientPath, task.serverPath, task.extraInfo, -999, "");
    }
}
