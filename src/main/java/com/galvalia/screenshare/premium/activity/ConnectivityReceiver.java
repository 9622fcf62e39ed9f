/*
 * Reacts to connectivity broadcasts by reading the active network from ConnectivityManager and
 * passing the activity a yes or no.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows this device's own network; a Bluetooth link does not count as one.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null) counts as unavailable, and so does a Bluetooth network even
        // when it reports itself available.
        boolean available = info != null && info.isAvailable() && info.getType() != ConnectivityManager.TYPE_BLUETOOTH;
        // The second argument is true here, while the network probe result that MessageHandler
        // forwards passes false.
        activity.setNetworkAvailableState(available, true);
    }
}
