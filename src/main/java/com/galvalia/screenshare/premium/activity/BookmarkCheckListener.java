/*
 * Checkbox listener on history rows that stores the new bookmark flag for the row's record and
 * confirms the change with a short toast.
 */
package com.galvalia.screenshare.premium.activity;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;

class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final HistoryFragment owner;
    
    BookmarkCheckListener(final HistoryFragment owner)
    {
        this.owner = owner;
    }
    
    
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        // Each row's checkbox must carry its record id as a Long tag; the cast and unboxing fail
        // on anything else.
        final long id = (Long)buttonView.getTag();
        BookmarksProviderWrapper.setBookmark(owner.getContext().getContentResolver(), id, isChecked);
        
        // The message follows the new state: added when checked, removed when cleared.
        if (isChecked)
        {
            Toast.makeText(owner.getContext(), R.string.HistoryListActivity_BookmarkAdded, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(owner.getContext(), R.string.HistoryListActivity_BookmarkRemoved, Toast.LENGTH_SHORT).show();
        }
    }
}
