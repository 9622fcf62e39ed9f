package com.galvalia.screenshare.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of the start: what Android does around the app, played under Robolectric.
 * Robolectric runs one process and has already created the Application as the main process. The
 * second process of the app, ":remoteScreenShareService", is played after it: the process is
 * renamed, the Application's onCreate runs again as that process would run it, the service is
 * created, its binder handed to bindService and to the binds already made. Then a screen opens.
 */
public final class AppHost {

    public static final String SERVICE = "com.galvalia.screenshare.ScreenShareService";

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Plays the service process, if its service is in the build; returns the service or null. */
    @SuppressWarnings("unchecked")
    public static Service startServiceProcess() {
        Application app = app();
        Class<? extends Service> serviceClass;
        try {
            serviceClass = (Class<? extends Service>) Class.forName(SERVICE);
        } catch (ClassNotFoundException e) {
            return null;
        }
        // a device has memory to spare; the host reports none
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        setProcessName(app.getPackageName() + ":remoteScreenShareService");
        app.onCreate();
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass).create();
        Service service = controller.get();
        IBinder binder = service.onBind(new Intent(app, serviceClass));
        ComponentName component = new ComponentName(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        // the binds made before the service process came up are connected now, as Android does
        idle(0);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(component, binder);
        }
        idle(0);
        return service;
    }

    static void setProcessName(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = name;
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** The launcher's intent, or one for the named activity; a URL makes it a VIEW intent. */
    public static Intent intent(String activityClass, String url) {
        Application app = app();
        Intent intent;
        if (activityClass == null || activityClass.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, activityClass);
        }
        if (url != null && !url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        return intent;
    }

    /** Opens the screen as Android would (create, start, resume, visible) and runs the looper. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent, long millis) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(millis);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons included), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
