/*
 * Redraws the tab's WebView, scaled down, onto its existing thumbnail bitmap and tells the grid
 * adapter to refresh.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvalia.screenshare.premium.f.BrowserWebView;

/**
 * Redraws the thumbnail of the tab whose page progressed (extra "index").
 */
class RefreshReceiver extends BroadcastReceiver {
  final GridWebViews owner;

  RefreshReceiver(GridWebViews owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int index = intent.getIntExtra("index", -1);
    // The index must be valid for both lists; a missing extra gives -1 and is ignored.
    if (owner.tabs == null || index < 0 || index >= owner.tabs.size() || index >= owner.thumbnails.size()) {
      return;
    }
    Bitmap b = (Bitmap) owner.thumbnails.get(index);
    BrowserWebView w = (BrowserWebView) owner.tabs.get(index);
    if (b != null && w != null) {
      Canvas c = new Canvas(b);
      // The 1.0f makes this a float division. A thumbnailSize of 200 on a screen 1080 pixels wide
      // gives about 0.185, which fits a full-width page into the bitmap.
      float scale = owner.thumbnailSize * 1.0f / owner.metrics.widthPixels;
      c.scale(scale, scale);
      // Draws over the old contents without clearing them first.
      w.draw(c);
      owner.adapter.notifyDataSetChanged();
    }
  }
}
