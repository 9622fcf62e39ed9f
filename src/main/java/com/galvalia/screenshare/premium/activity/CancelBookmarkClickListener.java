/*
 * Button handler for the bookmark editor that reports a cancelled result to the caller and closes
 * the activity without saving anything.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.view.View;

class CancelBookmarkClickListener implements View.OnClickListener {

    final EditBookmarkActivity activity;

    CancelBookmarkClickListener(EditBookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
