package com.galvalia.screenshare.premium.activity;

import android.os.Handler;
import android.os.Message;

/**
 * The activity's UI handler. 5000: the link target of a long-pressed image link (from
 * WebView.requestFocusNodeHref); 5001: a newer version was found (obj: where to get it); 5002:
 * the result of the network probe (arg1: 1 when the Internet is reachable).
 */
class MessageHandler extends Handler {
    final MainActivity activity;

    MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5000:
                activity.contextUrl = msg.getData().getString("url");
                break;
            case 5001:
                if (!activity.destroyed) {
                    activity.showCheckVersionDialog((String) msg.obj);
                }
                break;
            case 5002:
                activity.setNetworkAvailableState(msg.arg1 == 1, false);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
