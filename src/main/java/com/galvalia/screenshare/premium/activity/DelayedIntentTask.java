/*
 * Runs on the activity's UI handler and re-posts itself every 250 ms while the remote service is
 * still connecting. Then it looks at the intent: the two help actions load a bundled asset page, a
 * plain intent loads its data string, and a remote-sync intent applies the peer's cookies, reports
 * the URL back and loads it.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.Intent;

import java.util.Locale;

/**
 * Handles an intent that arrived while the service connection was being set up, once it is no
 * longer: the help pages, or the URL it carries.
 */
class DelayedIntentTask implements Runnable {
    final MainActivity activity;
    private final Intent intent;
    private final String dataString;

    DelayedIntentTask(MainActivity activity, Intent intent, String dataString) {
        this.activity = activity;
        this.intent = intent;
        this.dataString = dataString;
    }

    @Override
    public void run() {
        if (activity.destroyed) {
            return;
        }
        // The polling has no limit; it ends only when connecting stops or the activity is
        // destroyed.
        if (activity.remoteService.isConnecting()) {
            activity.uiHandler.postDelayed(this, 250L);
            return;
        }
        String action = intent.getAction();
        // Only the language code is compared, so any French locale picks the French pages.
        boolean french = Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString());
        if ("com.galvalia.screenshare.qsg.VIEW".equals(action)) {
            activity.loadUrl(french ? "file:///android_asset/QSG_fr.htm" : "file:///android_asset/QSG.htm");
        } else if ("com.galvalia.screenshare.faq.VIEW".equals(action)) {
            activity.loadUrl(french ? "file:///android_asset/FAQ_fr.htm" : "file:///android_asset/FAQ.htm");
        } else if (!intent.getBooleanExtra("remote_sync", false)) {
            activity.loadUrlIfNotEmpty(dataString);
        } else if (dataString != null) {
            activity.applyRemoteCookies(intent, dataString);
            BrowserApplication.instance.sendOpenedUrlDelayed(dataString);
            activity.loadUrl(dataString);
        }
    }
}
