/*
 * Turns package-added and package-removed broadcasts into calls on the PackageListener given at
 * construction, passing the bare package name taken from the intent's data. Any other action is
 * ignored.
 */
package com.galvalia.screenshare.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvalia.screenshare.service.AppLog;

import unnamed.PackageListener;

/**
 * Listen for package added and removed
 */
public class PackageReceiver extends BroadcastReceiver {
    private PackageListener listener;

    public PackageReceiver(PackageListener listener) {
        this.listener = listener;
    }

    /**
     * Message handler
     *
     * @param context      context
     * @param intent      package broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getDataString();

        // A data string such as "package:com.example.app" becomes "com.example.app". A null data
        // string skips this step and reaches the listener as null.
        if(packageName != null && packageName.startsWith("package:")) {
            packageName = packageName.replace("package:","").trim();
        }

        if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            AppLog.info("test", packageName + " added");
            listener.onPackageAdded(packageName);
        }
        if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            listener.onPackageRemoved(packageName);
            AppLog.info("test", packageName + " removed");
        }
        
    }
}
