/*
 * Handles the delete confirmation dialog. It removes one downloaded file from the owning
 * fragment's list and from disk, then refreshes that list.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileClickListener implements DialogInterface.OnClickListener {

    final DownloadedFilesFragment fragment;
    private final File file;

    DeleteFileClickListener(DownloadedFilesFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // If the file is already gone, nothing is removed from the list and the adapter is not
        // refreshed.
        if (file.exists()) {
            // Locks the fragment, the same monitor its synchronized list methods and receiver use,
            // so this removal cannot interleave with their updates.
            synchronized (fragment) {
                fragment.files.remove(file);
            }
            file.delete();
            fragment.adapter.notifyDataSetChanged();
        }
    }

}
