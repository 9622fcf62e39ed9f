/*
 * Shows the stored bookmarks as a two-line list backed by a cursor. The list is re-queried on each
 * resume and after a sort choice, using the sort mode kept in shared preferences. Menu actions
 * arrive as broadcasts, which are received only between onResume and onPause. Adding and editing
 * both open EditBookmarkActivity, and a new bookmark is marked by id -1 with a null title and URL.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.BookmarkItem;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;

/**
 * The bookmarks tab: the list (row ids are the store's _id), the add and sort menu actions that
 * BookmarkMenuReceiver forwards, and an edit entry on long press.
 */
public class BookmarksListFragment extends ListFragment {

    /**
     * One receiver per fragment, registered on each resume and unregistered on each pause.
     */
    private BookmarkMenuReceiver receiver = new BookmarkMenuReceiver(this);
    /**
     * This stays null until onActivityCreated builds it.
     */
    private SimpleCursorAdapter adapter;

    public BookmarksListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.BookmarksListActivity_Empty));
        // The adapter starts with no cursor. Title and URL go into the two text rows, and flags 0
        // leave requerying to refreshList.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"title", "url"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        // Row clicks send the bookmark back to the caller rather than editing it.
        getListView().setOnItemClickListener(new BookmarkItemClickListener(this));
        // A long press opens the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here must be matched by the unregistration in onPause, because
        // unregistering a receiver that was never registered throws.
        getActivity().registerReceiver(receiver, new IntentFilter("com.galvalia.screenshare.premium.bookmark.menuselected"));
        // Re-querying on every resume shows edits made in EditBookmarkActivity once it returns.
        refreshList();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // changeCursor closes the old cursor, so the last query is released here.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    final void refreshList() {
        // An unset preference gives sort mode 0.
        int sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("BookmarksSortMode", 0);
        Cursor cursor = BookmarksProviderWrapper.getBookmarks(getActivity().getContentResolver(), sortMode);
        // The previous cursor is closed when the new one is swapped in.
        adapter.changeCursor(cursor);
    }

    /** Menu item 1 adds a bookmark, item 2 chooses the order of the list. */
    final void dispatchMenuAction(int itemId) {
        switch (itemId) {
            case 1:
                // Id -1 with a null title and URL asks the editor for a new bookmark.
                openEditBookmark(-1, null, null);
                break;
            case 2:
                // The stored mode preselects its row in the dialog.
                int sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("BookmarksSortMode", 0);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.BookmarksListActivity_MenuSortMode)
                        .setSingleChoiceItems(R.array.BookmarksSortModes, sortMode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen index is stored before refreshList, which reads the
                                // preference back. For example, picking the second row stores 1.
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putInt("BookmarksSortMode", which).commit();
                                refreshList();
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    private void openEditBookmark(long id, String title, String url) {
        Intent intent = new Intent(getActivity(), EditBookmarkActivity.class);
        intent.putExtra("EXTRA_ID_BOOKMARK_ID", id);
        intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", title);
        intent.putExtra("EXTRA_ID_BOOKMARK_URL", url);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Context item id 1 belongs to this menu only and is separate from menu action 1 in
        // dispatchMenuAction.
        menu.add(0, 1, 0, R.string.EditBookmarkActivity_TitleEdit);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // The menu info's id is the row id, which is the bookmark's _id in the store.
            long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
            BookmarkItem bookmark = BookmarkProvider.findBookmark(getActivity().getContentResolver(), id);
            // A bookmark that was deleted since the list loaded returns null, and then nothing
            // opens.
            if (bookmark != null) {
                openEditBookmark(id, bookmark.getTitle(), bookmark.getUrl());
            }
            // The item counts as handled even when no bookmark was found.
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
