/*
 * List adapter over a list of DownloadTask items that also records each row it inflates, tagged
 * with the task it shows, so callers can reach a task's progress bar, status text or button
 * through the getters and update them in place.
 */
package com.galvalia.screenshare.premium.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The running downloads: one row per task with its progress, status and a pause/restart button.
 */
public class DownloadListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Read as DownloadTask elements by getView.
     */
    private final List items;
    /** The rows made so far; each row's tag is the task it shows. */
    private final List<View> rows = new ArrayList<View>();

    public DownloadListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear search by identity of the tag; returns null if the task's row was never made or has
     * since been rebound to another task.
     */
    private View getRow(DownloadTask task) {
        for (View row : rows) {
            if (row.getTag() == task) {
                return row;
            }
        }
        return null;
    }

    public ProgressBar getProgressBar(DownloadTask task) {
        View row = getRow(task);
        // Null when the task has no row; each getter below works the same way.
        return row == null ? null : (ProgressBar) row.findViewById(R.id.DownloadRow_ProgressBar);
    }

    public TextView getStatusView(DownloadTask task) {
        View row = getRow(task);
        return row == null ? null : (TextView) row.findViewById(R.id.DownloadRow_Status);
    }

    public ImageButton getActionButton(DownloadTask task) {
        View row = getRow(task);
        return row == null ? null : (ImageButton) row.findViewById(R.id.DownloadRow_Action);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.download_row, parent, false);
            // Only newly inflated rows are recorded; recycled ones are already in the list, so
            // each inflated view appears once.
            rows.add(row);
        }
        DownloadTask task = (DownloadTask) items.get(position);
        // Retagging on every bind keeps getRow pointing at the task the row now shows.
        row.setTag(task);

        ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.DownloadRow_ProgressBar);
        // Max 100 matches the percent values from getProgress.
        progressBar.setMax(100);
        progressBar.setProgress(task.getProgress());

        TextView status = (TextView) row.findViewById(R.id.DownloadRow_Status);
        // Checked in order success, paused, aborted, else in progress; a task matching several
        // states shows the first.
        if (task.isSuccessful()) {
            status.setText(String.format(context.getString(R.string.DownloadListActivity_Finished), task.getName()));
        } else if (task.isPaused()) {
            status.setText(String.format(context.getString(R.string.DownloadListActivity_Paused), task.getName()));
        } else if (task.isAborted()) {
            // The error format takes the error message before the name.
            status.setText(String.format(context.getString(R.string.DownloadListActivity_Error), task.getErrorMessage(), task.getName()));
        } else {
            status.setText(String.format(context.getString(R.string.DownloadListActivity_Progress), task.getName(), task.getProgress()));
        }

        ImageButton action = (ImageButton) row.findViewById(R.id.DownloadRow_Action);
        // A finished download has no action to offer, so its button is hidden.
        action.setVisibility(task.isSuccessful() ? View.GONE : View.VISIBLE);
        action.setImageResource(task.isPaused() || task.isAborted() ? R.drawable.ic_download_start : android.R.drawable.ic_media_pause);
        // A new listener replaces the old one on each bind, so a recycled row never acts on its
        // former task.
        action.setOnClickListener(new DownloadActionClickListener(this, task));
        return row;
    }
}
