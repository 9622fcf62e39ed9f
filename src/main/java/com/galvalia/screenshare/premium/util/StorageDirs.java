/*
 * Finds or creates a ScreenShare folder on external storage and a Download folder inside it. Each
 * method returns null when storage is not writable or a folder cannot be created, so callers must
 * check before use.
 */
package com.galvalia.screenshare.premium.util;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
    public static File getStorageDir() {
        File dir = null;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory.canWrite()) {
            File screenShareDir = new File(externalStorageDirectory, "ScreenShare");
            if (screenShareDir.exists()) {
                dir = screenShareDir;
            } else if (screenShareDir.mkdir()) {
                dir = screenShareDir;
            }
        }
        return dir;
    }

    public static File getDownloadDir() {
        File dir = null;
        File storageDir = getStorageDir();
        if (storageDir != null) {
            // A null from getStorageDir makes this return null too.
            File downloadDir = new File(storageDir, "Download");
            if (downloadDir.exists()) {
                dir = downloadDir;
            } else if (downloadDir.mkdir()) {
                dir = downloadDir;
            }
        }
        return dir;
    }
}
