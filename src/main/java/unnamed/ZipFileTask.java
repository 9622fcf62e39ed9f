/*
 * Background queue job that compresses a file before it is sent. zip copies task.clientPath into a
 * new archive named by manager.getZipFileName. The archive holds one entry named after
 * task.serverPath. On success, process stores the archive path in task.zipClientPath and sets
 * zipServerPath to serverPath. On failure, the task is left unchanged. In both cases the task is
 * then passed to manager.sendFile with false.
 */
package unnamed;

import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipFileTask extends BackgroundQueue
{

    final FileTransferManager manager;

    public  ZipFileTask(FileTransferManager manager) {
        super("FTFileTransfer-ZipFileTaskThread");
        this.manager=manager;
    }

    private String zip(String srcPathName, String targetTxtName)
    {

        String zipFileName = manager.getZipFileName(srcPathName, "zip");
        AppLog.info("FTFileTransfer", "zipUnzip, ZipFileTask.zip, source = " + srcPathName + ", entryName = " + targetTxtName + ", target = " + zipFileName);

        String result = null;
        ZipOutputStream zos = null;
        InputStream is = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
            is = new FileInputStream(srcPathName);
            zos.putNextEntry(new ZipEntry(targetTxtName));
            byte[] buffer = new byte[1024];
            int size = 0;
            // Reading stops when read returns 0 or less, which means -1 at end of file.
            while ((size = is.read(buffer, 0, buffer.length)) > 0) {
                zos.write(buffer, 0, size);
            }
            // The archive path is set only after every byte is copied, so any IOException leaves
            // the result null.
            result = zipFileName;
        } catch (IOException e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                if (zos != null) {
                    try {
                        // The entry is closed first and any error from that is only printed, so
                        // the streams are still closed after it.
                        zos.closeEntry();
                    } catch (IOException e) {
                        e.printStackTrace(System.err);
                    }
                }
                if (is != null) {
                    is.close();
                }
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace(System.err);
            }
        }

        return result;
    }

    @Override
    protected void process(FileTransferTask task)
    {
        File file = new File(task.clientPath);
        long startTime = System.currentTimeMillis();
        String zipPath = zip(task.clientPath, task.serverPath);
        long endTime = System.currentTimeMillis();
        // TextUtils.isEmpty is true for both null and an empty string, so a failed zip takes the
        // else branch.
        if (!TextUtils.isEmpty(zipPath))
        {
            File zipFile = new File(zipPath);
            AppLog.info("FTFileTransfer", "zipUnzip, ZipFileTask.processFile, zipName = " + zipPath + ", size: " + file.length() + " -> " + zipFile.length() + ", useTime = " + (endTime - startTime));
            task.zipClientPath = zipPath;
            // The receiving side's UnzipFileTask looks up the entry by serverPath, which is the
            // entry name written above.
            task.zipServerPath = task.serverPath;
        }
        else
        {
            AppLog.info("FTFileTransfer", "zipUnzip, ZipFileTask.processFile, zip failed, send it directly, filePath = " + task.clientPath);
        }
        // The send happens whether or not zipping worked; after a failure the original file is
        // sent uncompressed.
        manager.sendFile(task, false);
    }
}
