/*
 * Applies one download event to the download list on the UI thread. The list fragment builds it
 * with an event name and a payload and posts it with runOnUiThread. A start event just refreshes
 * the list. Progress and finish events carry a DownloadTask: the runnable updates that task's row
 * widgets, fetched from the adapter, and then refreshes the whole list. When a task finishes, the
 * status text and the pause button image are also set from its outcome, and an aborted task also
 * tells the user why.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.util.DialogHelper;

class DownloadEventRunnable implements Runnable {

    final DownloadListFragment fragment;
    private final String eventName;

    private final Object data;

    DownloadEventRunnable(DownloadListFragment fragment, String eventName, Object data) {
        this.fragment = fragment;
        this.eventName = eventName;
        this.data = data;
    }

    @Override
    public void run() {

        if (eventName.equals("EVT_DOWNLOAD_ON_START")) {
            fragment.adapter.notifyDataSetChanged();
            return;
        }

        // Every event other than start is expected to carry a DownloadTask. A null payload is
        // dropped without any refresh.
        DownloadTask task = (DownloadTask) data;
        if (task == null) return;

        // update the progress
        ProgressBar pb = fragment.adapter.getProgressBar(task);
        // Each widget lookup is null-checked, and a missing widget just skips that update, so the
        // list refresh at the end still runs.
        if (pb != null) {
            // Progress is shown on a fixed 0 to 100 scale, so getProgress is read as a percentage.
            pb.setMax(100);
            pb.setProgress(task.getProgress());
        }

        // The progress text is formatted from the task name and the same progress value given to
        // the bar.
        if (eventName.equals("EVT_DOWNLOAD_ON_PROGRESS")) {
            TextView statusView = fragment.adapter.getStatusView(task);
            if (statusView != null)
                statusView.setText(
                        String.format(
                                fragment.getResources().getString(R.string.DownloadListActivity_Progress),
                                task.getName(),
                                task.getProgress()
                        )
                );

        } else if (eventName.equals("EVT_DOWNLOAD_ON_FINISHED")) {
            TextView statusView = fragment.adapter.getStatusView(task);
            if (statusView != null) {
                // Outcomes are tested in the order successful, paused, aborted. A task that
                // matches none of them keeps its old status text.
                if (task.isSuccessful())
                    statusView.setText(String.format(fragment.getResources().getString(R.string.DownloadListActivity_Finished), task.getName()));
                else if (task.isPaused())
                    statusView.setText(String.format(fragment.getResources().getString(R.string.DownloadListActivity_Paused), task.getName()));
                else if (task.isAborted()) {
                    statusView.setText(String.format(fragment.getResources().getString(R.string.DownloadListActivity_Error), task.getErrorMessage(), task.getName()));
                    // A cancelled abort gets a modal download-limit dialog. Any other abort gets a
                    // short toast with the error message, passed as the second format argument
                    // after an empty first one.
                    if (task.cancelled) {
                        DialogHelper.showMessage(
                                fragment.getActivity(),
                                R.string.title_download_limit,
                                R.string.download_limit
                        );
                    } else {
                        Toast.makeText(
                                fragment.getActivity(),
                                fragment.getString(R.string.Main_DownloadErrorMsg, new Object[]{"", task.getErrorMessage()}),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }

            ImageButton pauseButton = fragment.adapter.getActionButton(task);
            if (pauseButton != null) {
                // A successful task hides the action button. An aborted or paused one switches the
                // button to the start icon. Any other state leaves the button as it is.
                if (task.isSuccessful()) {
                    pauseButton.setVisibility(View.GONE);
                } else if (task.isAborted() || task.isPaused()) {
                    pauseButton.setImageResource(R.drawable.ic_download_start);
                }
            }

        } //if

        // Progress and finish events both end with a full list refresh after the targeted row
        // updates.
        fragment.adapter.notifyDataSetChanged();
    }
}
