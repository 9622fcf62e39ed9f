/*
 * Runnable that shows the upgrade offer dialog on the main activity, with its confirm button wired
 * to MarketStrategyClickListener.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.SharedPreferences;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.util.DialogHelper;

class MarketStrategyTask implements Runnable
{
    final MainActivity activity;
    
    MarketStrategyTask(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void run()
    {
        // Skipped once the activity is destroyed, since showing a dialog needs a live activity
        // window.
        if (!activity.destroyed)
        {
            final SharedPreferences.Editor editor = PurchaseManager.getInstance().getPreferences().edit();
            // Records the time of this offer in shared preferences before the dialog appears.
            editor.putLong("MarketStrategyForPremiumBrowserDate", System.currentTimeMillis());
            editor.commit();
            
            DialogHelper.showConfirmDialog(activity, android.R.drawable.ic_dialog_info,
                    R.string.MarketStrategy_ProfessionalVersionTitle,
                    R.string.MarketStrategy_ProfessionalVersionInfo,
                    new MarketStrategyClickListener(this));
        }
    }
}
