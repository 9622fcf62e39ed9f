/*
 * Shows every open tab of the running MainActivity as a grid of bitmap thumbnails. onCreate takes
 * the tab list from MainActivity.instance, renders the thumbnails, sizes the grid for the
 * orientation and screen class, and then attaches a TabGridAdapter; onConfigurationChanged repeats
 * only the sizing. The tabs and thumbnails lists are matched by position. Without a MainActivity
 * it starts one and closes itself, and onDestroy recycles the thumbnail bitmaps.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.f.BrowserWebView;
import com.galvalia.screenshare.premium.util.DialogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GridWebViews extends Activity {
  TabGridAdapter adapter;
  LayoutInflater inflater;
  private GridView grid;

  /**
   * BrowserWebView tabs in grid order, taken from MainActivity.
   */
  List tabs;

  int screenWidth;
  private int screenHeight;
  /**
   * Thumbnail width in pixels; the bitmaps are two thirds as tall. Both updateThumbnails and
   * applyLayout set it.
   */
  int thumbnailSize;

  /**
   * Bitmaps matched to tabs by index: entry i shows tab i.
   */
  List thumbnails = new ArrayList();

  DisplayMetrics metrics;
  private final BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

  /**
   * Counts as a tablet when the shorter screen side exceeds 480 pixels: 720 by 1280 gives 720, a
   * tablet, while 480 by 800 gives 480, a phone.
   */
  final boolean isTablet() {
    int w = metrics.heightPixels;
    if (metrics.widthPixels < w) {
      w = metrics.widthPixels;
    }
    if (w >  480) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Picks the thumbnail width, redraws the existing bitmaps from their tabs, then creates bitmaps
   * for tabs that have none, falling back to a copy of the launcher icon.
   */
  private void updateThumbnails() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (!isTablet()) {
        thumbnailSize = metrics.widthPixels * 6 / 10;
      } else {
        thumbnailSize = metrics.widthPixels / 4;
      }
    } else {
      if (!isTablet()) {
        thumbnailSize = metrics.widthPixels * 2 / 3;
      } else {
        thumbnailSize = metrics.widthPixels / 3;
      }
    }
    //Recycle excess thumbnails.
    for(int i = tabs.size(); i < thumbnails.size(); ++i) {
      DialogHelper.recycleBitmap((Bitmap)thumbnails.remove(i));
    }
    for(int i = 0; i < thumbnails.size(); ++i) {
      Bitmap b = (Bitmap)thumbnails.get(i);
      BrowserWebView w = (BrowserWebView)tabs.get(i);
      if (b != null && w != null) {
        Canvas c = new Canvas(b);
        // Shrinks the full screen width down to the thumbnail width: a tablet in portrait 1080
        // pixels wide gives 360 / 1080, one third.
        float scale = thumbnailSize * 1.0f / metrics.widthPixels;
        c.scale(scale, thumbnailSize * 1.0f / metrics.widthPixels);
        w.draw(c);
      }
    }
    InputStream in = getResources().openRawResource(R.drawable.ic_launcher);
    for(int i = thumbnails.size(); i < tabs.size(); ++i) {
      Bitmap b = Bitmap.createBitmap(thumbnailSize, thumbnailSize * 2 / 3, Bitmap.Config.RGB_565);
      if (b == null) {
        // Resetting the stream lets the next fallback decode the icon again.
        b = BitmapFactory.decodeStream(in).copy(Bitmap.Config.RGB_565, true);
        try {
          in.reset();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        BrowserWebView w = (BrowserWebView)tabs.get(i);
        if (w != null) {
          Canvas c = new Canvas(b);
          float scale = thumbnailSize * 1.0f / metrics.widthPixels;
          c.scale(scale, thumbnailSize * 1.0f / metrics.widthPixels);
          w.draw(c);
        }
      }
      if (b != null) {
        thumbnails.add(b);
      }
    }
    try {
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Landscape phones get a single row with one screen-wide column per thumbnail, and landscape
   * tablets get three columns a third of the screen wide. Portrait phones get one full-width
   * column. The current tab is then selected.
   */
  final void applyLayout() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      int w = screenWidth;
      if (!isTablet()) {
        thumbnailSize = metrics.widthPixels * 6 / 10;
        w *= thumbnails.size();
        grid.setColumnWidth(screenWidth);
        grid.setNumColumns(thumbnails.size());
      } else {
        thumbnailSize = metrics.widthPixels / 4;
        grid.setColumnWidth(screenWidth / 3);
        grid.setNumColumns(3);
      }
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, screenHeight);
      lp.gravity = Gravity.CENTER;
      grid.setLayoutParams(lp);
      grid.setStretchMode(GridView.NO_STRETCH);
      grid.setGravity(Gravity.CENTER);
    } else {
      if (!isTablet()) {
        thumbnailSize = metrics.widthPixels * 2 / 3;
        grid.setNumColumns(1);
        grid.setColumnWidth(screenWidth);
      }
    }
    int index = tabs.indexOf(MainActivity.instance.getCurrentWebView());
    grid.setSelection(index);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    applyLayout();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.tabs_view);
    setTitle(R.string.all_tabs_title);

    metrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    screenWidth = windowManager.getDefaultDisplay().getWidth();
    screenHeight = windowManager.getDefaultDisplay().getHeight();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // With no live MainActivity there are no tabs to show, so the browser is started and this
    // screen is closed.
    if (MainActivity.instance == null) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    } else {
      tabs = MainActivity.instance.getTabList();

      isTablet();
      updateThumbnails();

      grid = (GridView)findViewById(R.id.myGrid);
      applyLayout();
      adapter = new TabGridAdapter(this, this);
      grid.setAdapter(adapter);
    }

    // Registered on both branches, so onDestroy can unregister it even after an early close.
    registerReceiver(refreshReceiver, new IntentFilter("com.galvalia.browser.refreshwebview"));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregister errors are ignored so the bitmap recycling below still runs.
    try {
      unregisterReceiver(refreshReceiver);
    } catch (Exception e) {
    }
    for (Object thumbnail : thumbnails) {
      DialogHelper.recycleBitmap((Bitmap)thumbnail);
    }
    thumbnails.clear();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Warns the user, then finishes so that onDestroy recycles the thumbnails.
    DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert,
        R.string.alert_title, R.string.system_low_memory);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (MainActivity.instance != null) {
      // Reselects the current tab, which may have changed while this screen was hidden.
      int index = tabs.indexOf(MainActivity.instance.getCurrentWebView());
      grid.setSelection(index);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
