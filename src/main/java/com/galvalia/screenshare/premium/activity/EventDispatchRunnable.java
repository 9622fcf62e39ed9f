/*
 * Posted to the UI thread with an event name and a payload. Only a finished-download event that
 * carries a DownloadTask produces a toast, and the text depends on how the task ended.
 */
package com.galvalia.screenshare.premium.activity;

import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;

/**
 * Tells on the main screen that a download has finished or failed.
 */
class EventDispatchRunnable implements Runnable {
    final MainActivity activity;
    private final String eventName;
    private final Object data;

    EventDispatchRunnable(MainActivity activity, String eventName, Object data) {
        this.activity = activity;
        this.eventName = eventName;
        this.data = data;
    }

    @Override
    public void run() {
        // Other events, a payload that is not a DownloadTask, or a destroyed activity are dropped
        // without any message.
        if (activity.destroyed || !"EVT_DOWNLOAD_ON_FINISHED".equals(eventName) || !(data instanceof DownloadTask)) {
            return;
        }
        DownloadTask task = (DownloadTask) data;
        // The states are checked in the order success, paused, aborted; a task in none of them
        // shows nothing.
        if (task.isSuccessful()) {
            Toast.makeText(activity, String.format(activity.getString(R.string.DownloadListActivity_Finished),
                    task.getName()), Toast.LENGTH_SHORT).show();
        } else if (task.isPaused()) {
            Toast.makeText(activity, String.format(activity.getString(R.string.DownloadListActivity_Paused),
                    task.getName()), Toast.LENGTH_SHORT).show();
        } else if (task.isAborted()) {
            // The error string gets an empty first argument and the task's error message as the
            // second.
            Toast.makeText(activity, activity.getString(R.string.Main_DownloadErrorMsg, "", task.getErrorMessage()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
