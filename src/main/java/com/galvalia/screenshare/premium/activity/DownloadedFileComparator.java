/*
 * Sorts files by last-modified time, newest first.
 */
package com.galvalia.screenshare.premium.activity;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the finished files newest first.
 */
class DownloadedFileComparator implements Comparator<File> {

    final DownloadedFilesFragment fragment;

    DownloadedFileComparator(DownloadedFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File f1, File f2) {
        // The arguments are swapped to sort in descending order: f1 at 1000 and f2 at 2000 gives
        // 1, so f2 comes first.
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
