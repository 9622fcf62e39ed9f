/*
 * Click listener for one download row's action button: it pauses or restarts the task, then
 * refreshes the list so that row's status and icon change.
 */
package com.galvalia.screenshare.premium.download.adapter;

import android.view.View;

import com.galvalia.screenshare.premium.download.DownloadTask;

/**
 * The row's button: pauses a running download, restarts a paused or failed one.
 */
class DownloadActionClickListener implements View.OnClickListener {

    final DownloadListAdapter adapter;
    private final DownloadTask task;

    DownloadActionClickListener(DownloadListAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        if (task.isPaused() || task.isAborted()) {
            // A paused or aborted task is reset only when its worker is not running; finished
            // tasks fall through both branches and only the list refresh happens.
            if (!task.running) {
                task.reset();
            }
        } else if (!task.isFinished()) {
            task.pause();
        }
        adapter.notifyDataSetChanged();
    }
}
