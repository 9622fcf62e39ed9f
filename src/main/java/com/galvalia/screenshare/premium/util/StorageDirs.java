package com.galvalia.screenshare.premium.util;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
    public static File getStorageDir() {
        File storage_dir = null;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory.canWrite()) {
            File screenShareDir = new File(externalStorageDirectory, "ScreenShare");
            if (screenShareDir.exists()) {
                storage_dir = screenShareDir;
            } else if (screenShareDir.mkdir()) {
                storage_dir = screenShareDir;
            }
        }
        return storage_dir;
    }

    public static File getDownloadDir() {
        File download_dir = null;
        File storageDir = getStorageDir();
        if (storageDir != null) {
            File downloadDir = new File(storageDir, "Download");
            if (downloadDir.exists()) {
                download_dir = downloadDir;
            } else if (downloadDir.mkdir()) {
                download_dir = downloadDir;
            }
        }
        return download_dir;
    }
}
