/*
 * Lists files in the download directory and lets the user open, share or delete them. A file is
 * left out if it matches a download in the PurchaseManager queue that is unsuccessful or paused.
 * reloadFiles builds the list in onActivityCreated. After that, a broadcast receiver registered
 * from onCreateView until onDestroyView keeps it current: it adds finished downloads, drops
 * removed ones and deletes every file on request. The files list is shared with the adapter and
 * guarded by the fragment's monitor. The synchronized methods, the receiver and the delete
 * listener all lock that monitor. Before opening a file, the fragment checks the queue again and
 * refuses paused or unfinished downloads.
 */
package com.galvalia.screenshare.premium.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.util.DialogHelper;
import com.galvalia.screenshare.premium.util.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadedFilesFragment extends ListFragment {

    /**
     * Created in onActivityCreated; onResume and the receiver use it without a null check.
     */
    DownloadedFileAdapter adapter;
    /**
     * Backs the adapter directly. Change it while holding this fragment's lock, then call
     * notifyDataSetChanged on the adapter.
     */
    ArrayList<File> files = new ArrayList<File>();
    int selectedPosition = -1;

    private BroadcastReceiver receiver = new DownloadedFilesReceiver(this);


    /**
     * A new adapter is bound each time the activity is created, over the same list object.
     */
    private synchronized void initAdapter() {

        adapter = new DownloadedFileAdapter(this, getActivity(), files);
        setListAdapter(adapter);
    }

    // removes the first file with this path; returns false when none matched
    synchronized boolean removeFileByPath(String path) {

        // Collects at most one match and removes it after the loop, so the list is not changed
        // while it is being iterated.
        ArrayList<File> fl = new ArrayList<File>();
        for (File f : files) {
            // Paths are compared by absolute path, ignoring case.
            if (path.equalsIgnoreCase(f.getAbsolutePath())) {
                fl.add(f);
                break;
            }
        }
        for (File f : fl) {
            files.remove(f);
        }
        return !fl.isEmpty();
    }

    synchronized boolean addFileByPath(String path) {

        // A path already in the list, in any letter case, is refused with false.
        for (File f : files) {
            if (path.equalsIgnoreCase(f.getAbsolutePath()))
                return false;
        }
        File file = new File(path);
        // Only an existing regular file is added. It goes in at index 0, so it appears at the top
        // regardless of the comparator order.
        if (file.exists() && file.isFile()) {
            files.add(0, file);
            return true;
        }
        return false;
    }

    /**
     * A file is not listed if any queue task with the same path is unsuccessful or paused. A file
     * with no matching task is listed.
     */
    private boolean isDeletable(String path) {

        for (DownloadTask dt : (List<DownloadTask>) PurchaseManager.getInstance().getItems()) {
            if (path.equalsIgnoreCase(dt.path)) {
                if (!dt.isSuccessful())
                    return false;
                if (dt.isPaused())
                    return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the list from disk. Callers must notify the adapter themselves.
     */
    private synchronized void reloadFiles() {

        files.clear();
        File dir = StorageDirs.getDownloadDir();
        // With no download directory the list stays empty.
        if (dir != null) {
            for (File file : dir.listFiles()) {
                if (isDeletable(file.getAbsolutePath())) {
                    files.add(file);
                }
            }
        } //if
        // The list order comes from DownloadedFileComparator.
        Collections.sort(files, new DownloadedFileComparator(this));
    }

    /**
     * Deletes every listed regular file, then rescans the directory, so any file that could not be
     * deleted comes back into the list.
     */
    final synchronized void deleteAllFiles() {
        for (File f : files) {
            if (f.isFile() && f.exists())
                f.delete();
        }
        reloadFiles();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered along with the view and unregistered in onDestroyView, so the list keeps
        // following these broadcasts while the fragment is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvalia.screenshare.premium.finisheddownload");
        filter.addAction("com.galvalia.screenshare.premium.removedownload");
        filter.addAction("com.galvalia.screenshare.premium.menuselected1");
        getActivity().registerReceiver(receiver, filter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        selectedPosition = position;

        File file = (File) l.getItemAtPosition(position);
        if (file != null) {
            // A file that has vanished from disk, or is not a regular file, gets a not-found
            // alert.
            if (file.exists() && file.isFile()) {

                List<DownloadTask> list = PurchaseManager.getInstance().getItems();
                String path = file.getAbsolutePath();
                // Any queue task with the same path that is paused or unsuccessful blocks opening
                // with an alert. A file with no such task opens directly.
                for (DownloadTask task: list){
                    if (!path.equalsIgnoreCase(task.path)) continue;
                    if (task.isPaused()) {
                        DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.download_paused_by_user);
                        return;
                    }
                    if (! task.isSuccessful()) {
                        DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.download_not_finished);
                        return;
                    }
                }

                DialogHelper.openFile(getActivity(), file);

            } else {
                DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.cannot_find_file);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ListView l = getListView();
        File file = (File) l.getItemAtPosition(info.position);
        if (file != null) {
            menu.setHeaderTitle(file.getName());
            // Every file row gets open, share and delete, using ids 11, 13 and 14, which
            // onContextItemSelected handles.
            MenuItem mi = menu.add(0, 11, 0, R.string.DownloadListActivity_MenuOpenFile);
            // setShowAsAction needs API level 11
            if (Build.VERSION.SDK_INT >= 11)
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mi = menu.add(0, 13, 0, R.string.DownloadListActivity_MenuShareFile);
            // setShowAsAction needs API level 11
            if (Build.VERSION.SDK_INT >= 11)
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mi = menu.add(0, 14, 0, R.string.DownloadListActivity_MenuDeleteFile);
            // setShowAsAction needs API level 11
            if (Build.VERSION.SDK_INT >= 11)
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView listView = getListView();
        File file = (File) listView.getItemAtPosition(info.position);
        if (file == null) return super.onContextItemSelected(item);
        selectedPosition = info.position;

        switch (item.getItemId()) {

            case 11: {
                if (file.exists()) {
                    DialogHelper.openFile(getActivity(), file);
                } else {
                    DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.cannot_find_file);
                }
                return true;
            }
            // Delete asks for confirmation first; the removal itself happens in
            // DeleteFileClickListener.
            case 14:
                if (file.exists()) {
                    DialogHelper.showConfirmDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.DownloadListActivity_MenuDeleteFile,
                            R.string.Commons_NoUndoMessage, new DeleteFileClickListener(this, file));
                }
                // If the file is already gone, the delete request is consumed without any message.
                return true;
            case 13: {
                if (file.exists()) {
                    DialogHelper.shareFile(getActivity(), file.getAbsolutePath());
                } else {
                    DialogHelper.showAlertDialog(getActivity(), android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.cannot_find_file);
                }
                return true;
            }

        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps files and selectedPosition, but the list is still rescanned
        // below.
        setRetainInstance(true);
        ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setBackgroundResource(R.drawable.settings_bg);
        lv.setCacheColorHint(0);

        // The disk is rescanned before a new adapter is bound to the list.
        reloadFiles();
        initAdapter();

        // A saved curChoice overrides the retained selection.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("curChoice", -1);
        }
        if (selectedPosition >= 0)
            lv.setSelection(selectedPosition);

        registerForContextMenu(getListView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("curChoice", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Redraws the rows on resume; the directory itself is not rescanned here.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroyView() {

        // unregisterReceiver throws for a receiver that is not registered, so any failure here is
        // ignored.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {}
        super.onDestroyView();
    }
}
