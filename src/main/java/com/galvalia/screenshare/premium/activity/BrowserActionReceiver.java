/*
 * Turns broadcast command numbers into calls on the main activity. The command comes from one int
 * extra, and each case reads its own extras with false or 0 as defaults. Nothing happens once the
 * activity is destroyed or before it has a current web view.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Commands to the browser (see BrowserApplication's broadcasts and the settings screen): 1 open a
 * URL with its cookies and desktop flag, 2 peer connected, 3 peer's network changed, 4 stop, 5
 * settings changed, 6 connected or not, 7 connection state, 8 reload, 9 peer's state changed.
 */
class BrowserActionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    BrowserActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These checks come first, so no case reaches a missing web view.
        if (activity.destroyed || activity.currentWebView == null) {
            return;
        }
        // A broadcast without the command extra reads 0 and falls to the ignored default.
        switch (intent.getIntExtra("com.galvalia.screenshare.browser.command", 0)) {
            case 1: {
                String url = intent.getStringExtra("url");
                // A missing or empty URL does nothing at all, so cookies and the user agent are
                // left unchanged too.
                if (url != null && url.length() > 0) {
                    // Cookies and the desktop flag are set before loading, so the first request
                    // already carries them.
                    activity.applyRemoteCookies(intent, url);
                    activity.currentWebView.setDesktopUserAgent(intent.getBooleanExtra("user_agent", false));
                    activity.loadUrl(url);
                }
                break;
            }
            case 2:
                // Command 2 always sets the sync state to connected, while command 6 takes the
                // state from its extra.
                activity.setSyncState(true);
                break;
            case 3:
                activity.onPeerNetworkChanged(intent.getBooleanExtra("network_changed", false));
                break;
            case 4:
                activity.stopAllLoading();
                break;
            case 5:
                activity.resetTabs(intent.getBooleanExtra("force_reload_by_settings", false));
                break;
            case 6:
                activity.setSyncState(intent.getBooleanExtra("is_connected", false));
                break;
            case 7:
                // Without the extras, this reports disconnected with result 0.
                activity.setNetworkState(intent.getBooleanExtra("is_connected", false), intent.getIntExtra("method_result", 0));
                break;
            case 8:
                activity.setDesktopUserAgent(intent.getBooleanExtra("force_reload", false));
                break;
            case 9:
                // The remote info is refreshed before the top bar is recoloured, so the colour
                // reflects the new info.
                activity.refreshRemoteInfo();
                activity.updateTopBarColor();
                break;
            default:
                break;
        }
    }
}
