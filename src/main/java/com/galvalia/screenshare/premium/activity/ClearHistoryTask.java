package com.galvalia.screenshare.premium.activity;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;
import com.galvalia.screenshare.premium.f.BrowserWebView;

import java.util.List;

/**
 * The constructor starts its own thread, so creating this object starts clearing history in the
 * background.
 */
class ClearHistoryTask implements Runnable
{
  final HistoryFragment owner;

  public ClearHistoryTask(HistoryFragment owner)
  {
    this.owner = owner;
    final Thread thread = new Thread(this);
    thread.start();
  }


  @Override
  public void run()
  {
    BookmarksProviderWrapper.clearAll(owner.getContext().getContentResolver(), true, false);
    final List<BrowserWebView> tabs = PurchaseManager.getInstance().getTabs();
    // WebViews take calls only on the UI thread, so the tabs are cleared through the owner's
    // handler, ahead of the completion message.
    owner.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        for (final BrowserWebView w : tabs)
        {
          w.clearHistory();
        }
      }
    });
    // Completion is reported through the owner's handler, so UI work runs on the handler's thread,
    // not this one.
    owner.handler.sendEmptyMessage(0);
  }
}
