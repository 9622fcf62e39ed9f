/*
 * Keeps the downloaded-files list in step with broadcasts. A finished download's path is added, a
 * removed download's path is dropped, and the third action deletes every listed file. The adapter
 * is refreshed when add or remove actually changed the list, and always after a delete-all.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadedFilesReceiver extends BroadcastReceiver {

    final DownloadedFilesFragment fragment;

    DownloadedFilesReceiver(DownloadedFilesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.galvalia.screenshare.premium.finisheddownload".equals(action)) {
            String path = intent.getExtras().getString("path");
            // The fragment's own monitor is taken here; addFileByPath re-enters it, so the check
            // and the refresh happen as one step.
            synchronized (fragment) {
                if (fragment.addFileByPath(path))
                    fragment.adapter.notifyDataSetChanged();
            }
        } else if ("com.galvalia.screenshare.premium.removedownload".equals(action)) {
            String path = intent.getExtras().getString("path");
            // removeFileByPath takes the lock itself, so the refresh after it runs outside the
            // lock.
            if (fragment.removeFileByPath(path))
                fragment.adapter.notifyDataSetChanged();
        } else if ("com.galvalia.screenshare.premium.menuselected1".equals(action)) {
            // The adapter is refreshed unconditionally because deleteAllFiles rebuilds the whole
            // list.
            fragment.deleteAllFiles();
            fragment.adapter.notifyDataSetChanged();
        }
    } //onReceive
}
