package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;

/**
 * Uninstalls the free browser, then checks for the old ScreenShare package, whose prompt the free
 * browser's prompt took the place of.
 */
class UninstallPackageRetryListener extends UninstallPackageListener {

    UninstallPackageRetryListener(MainActivity activity, PackageInfo packageInfo) {
        super(activity, packageInfo);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        activity.showUninstallDialog();
    }
}
