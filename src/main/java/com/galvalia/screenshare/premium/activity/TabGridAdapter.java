/*
 * Grid adapter over GridWebViews' tabs and thumbnails lists, which must stay parallel: position i
 * of one belongs to position i of the other. Each cell's thumbnail and close button carry their
 * position as a tag and share this adapter as click listener, so onClick tells them apart by view
 * id and finds the tab by that position.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.f.BrowserWebView;
import com.galvalia.screenshare.premium.util.DialogHelper;

/**
 * One cell per tab: its thumbnail and title, and a close button. A click on the thumbnail shows
 * that tab in MainActivity; close closes it and leaves the grid open.
 */
class TabGridAdapter extends BaseAdapter implements View.OnClickListener {
  final GridWebViews owner;

  TabGridAdapter(GridWebViews owner, Context context) {
    this.owner = owner;
  }

  @Override
  public int getCount() {
    // The count comes from the thumbnails, while getItem and getView index tabs, so both lists
    // must have the same length.
    return owner.thumbnails.size();
  }

  @Override
  public Object getItem(int position) {
    return owner.tabs.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled cell is rebound in place; its tags and listeners are overwritten below.
    View cell = convertView != null ? convertView : owner.inflater.inflate(R.layout.tabs_item, parent, false);
    ImageView thumbnail = (ImageView) cell.findViewById(R.id.tabThumbnail);
    thumbnail.setImageBitmap((Bitmap) owner.thumbnails.get(position));
    // The position tag is read back in onClick to find the tab.
    thumbnail.setTag(Integer.valueOf(position));
    thumbnail.setOnClickListener(this);
    BrowserWebView tab = (BrowserWebView) owner.tabs.get(position);
    String title = tab.getTitle();
    ((TextView) cell.findViewById(R.id.tabTitle)).setText(title != null && title.length() > 0 ? title : tab.getLoadedUrl());
    View close = cell.findViewById(R.id.tabClose);
    close.setTag(Integer.valueOf(position));
    close.setOnClickListener(this);
    return cell;
  }

  @Override
  public void onClick(View view) {
    int position = ((Integer) view.getTag()).intValue();
    // A tag can be stale after tabs were closed; such a click is ignored.
    if (position >= owner.tabs.size()) {
      return;
    }
    BrowserWebView tab = (BrowserWebView) owner.tabs.get(position);
    if (view.getId() == R.id.tabClose) {
      // The last tab is never closed, and the thumbnail is dropped only if closeWebView reports
      // success; removing it at the same position keeps the two lists aligned before the grid is
      // redrawn.
      if (owner.tabs.size() > 1 && MainActivity.instance.closeWebView(tab)) {
        DialogHelper.recycleBitmap((Bitmap) owner.thumbnails.remove(position));
        notifyDataSetChanged();
      }
    } else {
      // The tab is shown later and the grid closes itself.
      MainActivity.instance.showTabLater(tab);
      owner.finish();
    }
  }
}
