package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the push-messaging client library's registrar, under the obfuscated member names
 * the app calls. There is no push service on this machine: register() makes a registration id
 * itself and hands it, like the real service would, by intent to the app's own
 * GCMBaseIntentService subclass (the service of this package that takes the REGISTRATION action).
 */
public final class GCMRegistrar {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Checks that the device can use push messages; every device can with this stand-in. */
    public static void a(Context context) {
    }

    /** Checks that the manifest declares a service for the registration intents. */
    public static void b(Context context) {
        if (serviceIntent(context, ACTION_REGISTRATION) == null) {
            throw new IllegalStateException("No service for " + ACTION_REGISTRATION + " in "
                    + context.getPackageName());
        }
    }

    /** The registration id, or "" when not registered. */
    public static String g(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /** Whether the app server has been told the registration id. */
    public static boolean j(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        Intent intent = serviceIntent(context, ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** Unregisters: the service is told with the "unregistered" extra. */
    public static void c(Context context) {
        Intent intent = serviceIntent(context, ACTION_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.startService(intent);
    }

    /** Releases what the registrar holds for the context; this stand-in holds nothing. */
    public static void d(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static Intent serviceIntent(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        return intent.setClassName(context, services.get(0).serviceInfo.name);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
