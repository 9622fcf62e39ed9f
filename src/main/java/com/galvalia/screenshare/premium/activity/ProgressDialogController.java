/*
 * Manages one shared ProgressDialog in MainActivity.progressDialog. show creates it when needed
 * and reuses it with a new message, hide keeps it for reuse, and dismiss drops it so the next show
 * builds a new one.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.ProgressDialog;

/**
 * The activity's wait spinner (MainActivity.progressDialog).
 */
class ProgressDialogController {
    final MainActivity activity;

    ProgressDialogController(MainActivity activity) {
        this.activity = activity;
    }

    void show(int titleId) {
        // No dialog is shown once the activity is destroyed.
        if (activity.destroyed) {
            return;
        }
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(true);
        }
        activity.progressDialog.setMessage(activity.getString(titleId));
        // If the dialog is already showing, only its message changes.
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }

    void hide() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.hide();
        }
    }

    void dismiss() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
