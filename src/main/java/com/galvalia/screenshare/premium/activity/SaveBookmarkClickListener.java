/*
 * Button handler for the bookmark editor. It calls saveBookmark, then sets RESULT_OK and finishes,
 * so the caller gets success after the save call returns.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.view.View;

class SaveBookmarkClickListener implements View.OnClickListener {

    final EditBookmarkActivity activity;

    SaveBookmarkClickListener(EditBookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveBookmark();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
