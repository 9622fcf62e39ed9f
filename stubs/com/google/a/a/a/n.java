package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics tracker the app calls under this obfuscated name (a singleton that
 * is given a context and told when activities start and stop). It sends nothing anywhere: it only
 * keeps the context and the number of started activities.
 */
public class n {

    private static final n instance = new n();

    private Context context;
    private int started;

    public static n a() {
        return instance;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public void a(Activity activity) {
        if (context == null) {
            a((Context) activity);
        }
        started++;
    }

    public void b(Activity activity) {
        if (started > 0) {
            started--;
        }
    }
}
