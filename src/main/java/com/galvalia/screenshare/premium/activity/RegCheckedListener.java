/*
 * Keeps exactly one of the two log views visible and stores the choice in showCommonLog, which
 * LogReceiver reads.
 */
package com.galvalia.screenshare.premium.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.galvalia.screenshare.premium.client.R;

/**
 * Switches the console between the common log (r1) and the registration log.
 */
class RegCheckedListener implements RadioGroup.OnCheckedChangeListener {

    final GCMConsoleActivity activity;

    RegCheckedListener(GCMConsoleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than r1 selects the registration log.
        activity.showCommonLog = checkedId == R.id.r1;
        activity.commonLogView.setVisibility(activity.showCommonLog ? View.VISIBLE : View.GONE);
        activity.regLogView.setVisibility(activity.showCommonLog ? View.GONE : View.VISIBLE);
    }
}
