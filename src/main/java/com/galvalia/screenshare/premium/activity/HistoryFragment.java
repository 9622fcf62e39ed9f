package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.f.ExpandableListFragment;

/**
 * The history tab: visited pages grouped by day, each with a bookmark star. A click opens the
 * page in the browser; the menu's clear action empties the history after a confirm.
 */
public class HistoryFragment extends ExpandableListFragment {

    ProgressDialog progressDialog;
    Handler handler = new DialogDismissHandler(this);
    private HistoryMenuReceiver receiver = new HistoryMenuReceiver(this);
    private HistoryAdapter adapter;

    public HistoryFragment() {
    }

    /** Hands the URL back to the browser, as a bookmark click does, and closes the tabs. */
    static void openUrl(HistoryFragment owner, String url, boolean newTab) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_ID_NEW_TAB", newTab);
        intent.putExtra("EXTRA_ID_URL", url);
        Activity activity = owner.getActivity();
        if (activity.getParent() != null) {
            activity.getParent().setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new HistoryAdapter(this);
        setListAdapter(adapter);
        getExpandableListView().setOnChildClickListener(new HistoryChildClickListener(this));
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(receiver, new IntentFilter("com.galvalia.screenshare.premium.history.menuselected"));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    final void refreshList() {
        adapter.load(getContext().getContentResolver());
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            getExpandableListView().expandGroup(i);
        }
    }

    /** Clears the history in the background; the handler closes the progress and refreshes. */
    final void clearHistory() {
        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.Commons_ClearingHistory));
        new ClearHistoryTask(this);
    }
}
