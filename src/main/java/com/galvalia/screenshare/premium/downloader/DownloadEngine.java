package com.galvalia.screenshare.premium.downloader;

import android.content.Context;
import android.content.Intent;

import com.galvalia.screenshare.premium.download.DownloadTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the download workers share: the application, the HTTP connections and the broadcast of a
 * finished file.
 */
public class DownloadEngine {
    private final Context context;

    public DownloadEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A GET of the task's URL, with the page's cookies. */
    HttpURLConnection open(DownloadTask task) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        if (task.cookies != null) {
            conn.setRequestProperty("Cookie", task.cookies);
        }
        return conn;
    }

    /** Tells the finished-files list that this file is complete. */
    void sendFinished(String path) {
        Intent intent = new Intent("com.galvalia.screenshare.premium.finisheddownload");
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
    }
}
