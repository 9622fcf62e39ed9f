/*
 * Builds an expandable list from the history cursor. load() sorts rows into consecutive day groups
 * and stores each row as a small array, and the getters read those arrays to fill group headers
 * and child rows. load() must run before the list shows anything, because both lists start empty.
 * Each child row's checkbox carries its row id and a fresh BookmarkCheckListener bound to the
 * fragment.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The history rows grouped as today, yesterday and older. A child row shows the title, the URL
 * (HistoryRow_Url) and a bookmark checkbox tagged with the row id.
 */
class HistoryAdapter extends BaseExpandableListAdapter {

    final HistoryFragment owner;
    /**
     * String resource ids of the group headers, matched to groups by index.
     */
    private final List<Integer> groupTitles = new ArrayList<Integer>();
    /**
     * Each row array holds id (Long), title, url and bookmarked flag (Boolean), in that order.
     */
    private final List<List<Object[]>> groups = new ArrayList<List<Object[]>>();

    HistoryAdapter(final HistoryFragment owner) {
        this.owner = owner;
    }

    /** Reads the history, newest first, into its day groups (rows of id, title, url, bookmark). */
    void load(ContentResolver cr) {
        groupTitles.clear();
        groups.clear();
        // Local midnight today: anything at or after it is Today, and the 24 hours before it are
        // Yesterday.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        Cursor c = BookmarksProviderWrapper.getHistory(cr);
        try {
            while (c.moveToNext()) {
                long date = c.getLong(3);
                // Example with midnight at T: a visit at T minus 1 hour is at least T minus one
                // day, so it is Yesterday; a visit at T minus 25 hours is Older.
                int title = date >= today ? R.string.HistoryListActivity_Today
                        : date >= today - DateUtils.DAY_IN_MILLIS ? R.string.HistoryListActivity_Yesterday
                        : R.string.HistoryListActivity_Older;
                // A new group starts only when the bucket differs from the previous row's, so this
                // relies on the cursor returning newest first; rows out of order would repeat
                // headers.
                if (groupTitles.isEmpty() || groupTitles.get(groupTitles.size() - 1) != title) {
                    groupTitles.add(title);
                    groups.add(new ArrayList<Object[]>());
                }
                // Cursor columns used: 0 id, 1 title, 2 url, 3 visit date, 4 bookmark flag, where
                // only 1 counts as bookmarked.
                groups.get(groups.size() - 1).add(new Object[]{c.getLong(0), c.getString(1), c.getString(2), c.getInt(4) == 1});
            }
        } finally {
            // Closed in finally so the cursor is released even if reading throws.
            c.close();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Turns the stored resource id into text each time the header is shown.
        return owner.getString(groupTitles.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the history row id, which is why hasStableIds can return true; group ids are
        // just positions.
        return (Long) groups.get(groupPosition).get(childPosition)[0];
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(owner.getContext())
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(owner.getContext())
                .inflate(R.layout.history_row, parent, false);
        Object[] row = groups.get(groupPosition).get(childPosition);
        ((TextView) v.findViewById(R.id.HistoryRow_Title)).setText((String) row[1]);
        ((TextView) v.findViewById(R.id.HistoryRow_Url)).setText((String) row[2]);
        CheckBox star = (CheckBox) v.findViewById(R.id.HistoryRow_Bookmark);
        // The listener is removed before setChecked so that rebinding a recycled view does not
        // fire the previous listener with this row's state.
        star.setOnCheckedChangeListener(null);
        // The tag tells the listener which history row it belongs to.
        star.setTag(row[0]);
        star.setChecked((Boolean) row[3]);
        star.setOnCheckedChangeListener(new BookmarkCheckListener(owner));
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
