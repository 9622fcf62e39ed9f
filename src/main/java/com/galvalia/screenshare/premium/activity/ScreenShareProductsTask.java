/*
 * Runnable that switches between two product prompts on each run, keeping the index of the next
 * one in shared preferences.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.SharedPreferences;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.util.DialogHelper;

class ScreenShareProductsTask implements Runnable
{
  final MainActivity activity;

  ScreenShareProductsTask(final MainActivity activity)
  {
    this.activity = activity;
  }


  @Override
  public void run()
  {
    if (!activity.destroyed)
    {
      final SharedPreferences preferences = PurchaseManager.getInstance().getPreferences();
      // The stored index starts at 0 and flips after each read, so successive runs show visit,
      // like, visit, like, and so on.
      final int index = preferences.getInt("MarketStrategyForScrteenShareIndex", 0);
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("MarketStrategyForScrteenShareIndex", index == 0 ? 1 : 0);
      editor.commit();

      // The index read before the flip chooses both the message and the listener's target page, so
      // the two always match.
      DialogHelper.showConfirmDialog(activity, android.R.drawable.ic_dialog_info,
              R.string.MarketStrategy_ScreenShareProductsTitle, index == 0 ? R.string.MarketStrategy_ScreenShareProductsVisitInfo : R.string.MarketStrategy_ScreenShareProductsLikeInfo,
              new ScreenShareProductsClickListener(this, index));
    }
  }
}
