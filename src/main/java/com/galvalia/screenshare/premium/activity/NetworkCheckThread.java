package com.galvalia.screenshare.premium.activity;

import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.util.UrlUtils;

/**
 * Checks that the home page can really be reached and hands the answer to the UI handler (5002).
 */
class NetworkCheckThread extends Thread {
    final MainActivity activity;

    NetworkCheckThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String homeUrl = PurchaseManager.getInstance().getPreferences().getString("GeneralHomePage", "http://www.galvalia.com");
        boolean reachable = UrlUtils.urlExists(homeUrl);
        activity.uiHandler.obtainMessage(5002, reachable ? 1 : 0, 0).sendToTarget();
    }
}
