/*
 * Appends each broadcast's "message" extra, on a new line, to whichever console log is currently
 * chosen.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Appends each DISPLAY_MESSAGE broadcast to the log the console shows.
 */
class LogReceiver extends BroadcastReceiver {

    final GCMConsoleActivity activity;

    LogReceiver(GCMConsoleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // RegCheckedListener sets showCommonLog, so a message goes only to the log that is
        // visible; a missing extra appends the text "null".
        if (activity.showCommonLog) {
            activity.commonLogView.append("\n" + message);
        } else {
            activity.regLogView.append("\n" + message);
        }
    }
}
