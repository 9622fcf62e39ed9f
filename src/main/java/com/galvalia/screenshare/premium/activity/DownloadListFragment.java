/*
 * Shows the download queue held by PurchaseManager as a retained list and lets the user open,
 * share, stop, restart or remove entries. While resumed, the fragment is registered with the
 * EventBus and with a broadcast receiver that tidies the queue. Download events from the EventBus
 * are forwarded to the UI thread as DownloadEventRunnable. Both registrations are dropped again in
 * onPause. The context menu offered for a row depends on the task's state, and
 * onContextItemSelected handles the same item ids with its own state checks. selectedPosition is
 * saved under curChoice so the selection survives recreation.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.adapter.DownloadListAdapter;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.event.DownloadEventListener;
import com.galvalia.screenshare.premium.event.EventBus;
import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.util.DialogHelper;

import java.io.File;

public class DownloadListFragment extends ListFragment implements DownloadEventListener {

    /**
     * Built once in onActivityCreated and kept across recreation because the instance is retained.
     * DownloadEventRunnable and DownloadListReceiver also read it directly.
     */
    DownloadListAdapter adapter;
    /**
     * Index of the last clicked or context-selected row; -1 means nothing is selected.
     */
    int selectedPosition = -1;
    private BroadcastReceiver receiver = new DownloadListReceiver(this);

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // A click opens the downloaded file. A paused task or an unfinished task gets an
        // explanatory alert instead, and a missing file gets a not-found alert.
        DownloadTask task = (DownloadTask) l.getItemAtPosition(position);
        selectedPosition = position;
        if (task != null) {
            if (task.isPaused()) {
                DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.download_paused_by_user);
                return;
            }
            if (!task.isSuccessful()) {
                DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.download_not_finished);
                return;
            }
            String path = task.getPath();
            // A successful task with a null path does nothing on click.
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    DialogHelper.openFile(getActivity(), file);
                } else {
                    DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.cannot_find_file);
                }
            } //if
        } //if
    }

    @Override
    public void onDownloadEvent(String what, Object obj) {
        // Widget work is posted through runOnUiThread, so it runs on the UI thread whichever
        // thread delivers the event.
        getActivity().runOnUiThread(new DownloadEventRunnable(this, what, obj));
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView listView = getListView();
        DownloadTask task = (DownloadTask) listView.getItemAtPosition(info.position);
        // A position with no task falls back to the default handling.
        if (task == null) return super.onContextItemSelected(item);
        selectedPosition = info.position;
        // The ids here match those added in onCreateContextMenu. Each case rechecks the task state
        // before acting and consumes the item even when it does nothing.
        switch (item.getItemId()) {

            // Open: a null path or a missing file falls through to the not-found alert. An
            // unsuccessful task is ignored.
            case 11: {
                if (task.isSuccessful()) {
                    String path = task.getPath();
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            DialogHelper.openFile(getActivity(), file);
                            return true;
                        }
                    }
                    DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.cannot_find_file);
                }
                return true;
            }

            // Remove takes the task out of the PurchaseManager queue, but only when the task is
            // aborted, paused or finished.
            case 14: {
                if (task.isAborted() || task.isPaused() || task.isFinished()) {
                    PurchaseManager.getInstance().removeItem(task);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            // Share hands the path to DialogHelper when the task succeeded and the file exists on
            // disk; otherwise it shows the not-found alert.
            case 13: {
                if (task.isSuccessful()) {
                    if (new File(task.getPath()).exists()) {
                        DialogHelper.shareFile(getActivity(), task.getPath());
                    } else {
                        DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.cannot_find_file);
                    }
                }
                return true;
            }

            // Stop pauses any task that is not yet finished.
            case 15:
                if (!task.isFinished()) {
                    task.pause();
                    adapter.notifyDataSetChanged();
                }
                return true;

            // Restart resets a paused or aborted task, but not while its running flag is still
            // set. This mirrors the disabled menu entry.
            case 16: {
                if (!task.running && (task.isPaused() || task.isAborted())) {
                    task.reset();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

        } //switch

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the adapter and selectedPosition across configuration
        // changes, so a new adapter is created only on first use.
        setRetainInstance(true);
        if (adapter == null)
            adapter = new DownloadListAdapter(getActivity(), PurchaseManager.getInstance().getItems());
        setListAdapter(adapter);

        ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setBackgroundResource(R.drawable.settings_bg);
        // A transparent cache colour hint lets the background drawable show through while the list
        // scrolls.
        lv.setCacheColorHint(0);

        // A saved curChoice overrides the retained selection; -1 is used when the key is absent.
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("curChoice", -1);
        if (selectedPosition >= 0)
            lv.setSelection(selectedPosition);

        // Without this call, long-pressing a row would not reach onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("curChoice", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so queue broadcasts and download events reach
        // the list only while it is resumed.
        getActivity().registerReceiver(receiver, new IntentFilter("com.galvalia.screenshare.premium.menuselected0"));
        EventBus.getInstance().register(this);
        // Redraws the rows so changes made while the fragment was paused become visible.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onPause() {

        // unregisterReceiver throws for a receiver that is not registered, so any failure here is
        // ignored.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {}
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ListView l = getListView();
        DownloadTask task = (DownloadTask) l.getItemAtPosition(info.position);
        if (task == null) return;

        String s = task.getFileName();
        // The menu header uses the file name and falls back to the task name when that is null.
        menu.setHeaderTitle(s == null ? task.getName() : s);
        // A successful task gets open, share and remove. A paused or aborted task gets restart
        // (disabled while still running) and remove. Any other task gets only stop.
        if (task.isSuccessful()) {

            menu.add(0, 11, 0, R.string.DownloadListActivity_MenuOpenFile);
            menu.add(0, 13, 0, R.string.DownloadListActivity_MenuShareFile);
            menu.add(0, 14, 0, R.string.DownloadListActivity_MenuRemoveItem);

        } else if (task.isPaused()) {

            menu.add(0, 16, 0, R.string.DownloadListActivity_MenuRestartFownload).setEnabled(!task.running);
            menu.add(0, 14, 0, R.string.DownloadListActivity_MenuRemoveItem);

        } else if (task.isAborted()) {

            menu.add(0, 16, 0, R.string.DownloadListActivity_MenuRestartFownload).setEnabled(!task.running);
            menu.add(0, 14, 0, R.string.DownloadListActivity_MenuRemoveItem);

        } else
            menu.add(0, 15, 0, R.string.DownloadListActivity_MenuStopFownload);


    }

}
