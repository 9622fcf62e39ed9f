/*
 * Dialog button listener that asks the system to remove the stored package by starting an
 * ACTION_DELETE intent with a "package:" URI; the button index is ignored.
 * UninstallPackageRetryListener runs this first and then shows the next uninstall prompt.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * Asks the system to uninstall the given package.
 */
class UninstallPackageListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final PackageInfo packageInfo;

    UninstallPackageListener(MainActivity activity, PackageInfo packageInfo) {
        this.activity = activity;
        this.packageInfo = packageInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageInfo.packageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
