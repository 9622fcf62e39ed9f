package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push-messaging client library's base service, under the obfuscated member
 * names the app overrides. It takes the registration and message intents (from GCMRegistrar, or
 * from whoever plays the push service) and calls the matching callback.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /** A message arrived. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The push service dropped messages it could not deliver. */
    protected void onDeletedMessages(Context context, int total) {
    }

    /** An error that retrying will not mend. */
    protected abstract void b(Context context, String errorId);

    /** An error that may go away; true lets the library retry. */
    protected boolean a(Context context, String errorId) {
        return true;
    }

    /** Registered with the given id. */
    protected abstract void c(Context context, String registrationId);

    /** Unregistered. */
    protected abstract void d(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                c(context, regId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String old = GCMRegistrar.g(context);
                GCMRegistrar.setRegistrationId(context, "");
                d(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                a(context, error);
            } else if (error != null) {
                b(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
