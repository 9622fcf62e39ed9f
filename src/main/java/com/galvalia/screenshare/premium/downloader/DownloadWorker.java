/*
 * Runs one task to completion on the caller's thread: chooses a file path if none is set, then
 * repeats transfer until the status is final, the retry limit is hit or cancel is called, sleeping
 * between tries for the task's remaining wait time. Each transfer writes the file from the start
 * and reports percent progress to the task. The final status goes to task.onFinished, and only a
 * 200 also broadcasts the finished path.
 */
package com.galvalia.screenshare.premium.downloader;

import android.webkit.URLUtil;

import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.util.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one task's URL into the download folder, reporting progress to the task, and retries
 * after network errors (status 194) with the task's back-off.
 */
public class DownloadWorker implements Runnable {
    /**
     * With retryCount starting at 0, this allows at most 6 attempts: the first plus 5 retries.
     */
    private static final int MAX_RETRIES = 5;
    private static final int STATUS_CANCELED = 490;
    private static final int STATUS_FILE_ERROR = 492;
    private static final int STATUS_WAITING_TO_RETRY = 194;

    private final DownloadTask task;
    private final DownloadEngine engine;
    /**
     * Volatile so a cancel from another thread is seen by the loop and by the running transfer.
     */
    private volatile boolean cancelled = false;

    public DownloadWorker(DownloadTask task, DownloadEngine engine) {
        this.task = task;
        this.engine = engine;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // The path is chosen once; every retry writes to the same file.
        if (task.path == null) {
            String fileName = URLUtil.guessFileName(task.url, task.contentDisposition, task.mimeType);
            task.path = new File(StorageDirs.getDownloadDir(), fileName).getAbsolutePath();
        }
        task.onStart();
        // retryCount restarts on each run, while attempts keeps counting across runs.
        task.retryCount = 0;
        while (!cancelled) {
            task.attempts++;
            task.lastAttemptTime = System.currentTimeMillis();
            task.statusCode = transfer();
            // 2xx, 4xx and 5xx stop the loop; any other code, such as 194 or a 3xx response, is
            // retried. Example: 404 ends at once, while a connect error gives 194 and another try.
            if (cancelled || StatusCodes.isStatusCompleted(task.statusCode) || task.retryCount >= MAX_RETRIES) {
                break;
            }
            task.retryCount++;
            try {
                // An interrupt ends the loop, keeping the last attempt's status.
                Thread.sleep(task.remainingWaitTime(System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        if (cancelled) {
            // Cancel overrides whatever status the last attempt left.
            task.statusCode = STATUS_CANCELED;
        }
        task.onFinished(task.statusCode);
        if (task.statusCode == 200) {
            engine.sendFinished(task.path);
        }
    }

    /** One attempt; returns its status. */
    private int transfer() {
        HttpURLConnection conn = null;
        try {
            try {
                conn = engine.open(task);
                int code = conn.getResponseCode();
                // Any non-200 response becomes the status, with code and message kept as the
                // error.
                if (code != HttpURLConnection.HTTP_OK) {
                    task.setErrorMessage(code + " " + conn.getResponseMessage());
                    return code;
                }
            } catch (IOException e) {
                task.setErrorMessage(e.toString());
                // Failure to connect or get a response is treated as retryable.
                return STATUS_WAITING_TO_RETRY;
            }
            // Falls back to the task's stored length when Content-Length is missing; if neither is
            // positive, no progress is reported.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : task.length;
            InputStream in = null;
            OutputStream out = null;
            try {
                // FileOutputStream truncates, so each attempt rewrites the file from byte 0.
                out = new FileOutputStream(task.path);
                in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) {
                        // Returning here still closes both streams and disconnects in the finally
                        // blocks.
                        return STATUS_CANCELED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Percent only rises and is skipped once done reaches total. Example: total
                    // 20000 gives 40 after 8192 bytes and 81 after 16384, and the final chunk,
                    // where done equals total, sends no update here.
                    if (total > 0 && done * 100 / total > percent && done < total) {
                        percent = (int) (done * 100 / total);
                        task.setProgress(percent);
                    }
                }
            } catch (IOException e) {
                task.setErrorMessage(e.toString());
                // out still null means the file could not be opened, a 492 that ends the loop; a
                // read or write failure after that gives 194 and a retry.
                return out == null ? STATUS_FILE_ERROR : STATUS_WAITING_TO_RETRY;
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when the stream ends, even if fewer bytes arrived than Content-Length
            // announced.
            return 200;
        } finally {
            // Disconnects on every path, including the early returns above.
            if (conn != null) conn.disconnect();
        }
    }
}
