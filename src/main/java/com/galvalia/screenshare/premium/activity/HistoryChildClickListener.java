/*
 * Child click listener for the expandable history list. It reads the URL shown in the clicked row
 * and opens it through HistoryFragment.openUrl, passing false as the last argument.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;

class HistoryChildClickListener implements ExpandableListView.OnChildClickListener
{
  final HistoryFragment owner;

  HistoryChildClickListener(final HistoryFragment owner)
  {
    this.owner = owner;
  }


  @Override
  public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
                              final int childPosition, final long id)
  {
    final TextView nodeUrl = (TextView) v.findViewById(R.id.HistoryRow_Url);
    if (nodeUrl != null)
    {
      final String url = nodeUrl.getText().toString();
      if (url != null)
      {
        HistoryFragment.openUrl(owner, url, false);
      }
    }
    // Returns true even when the row has no URL view, so the click is always consumed.
    return true;
  }
}
