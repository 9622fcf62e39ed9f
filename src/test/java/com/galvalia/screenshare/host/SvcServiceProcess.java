package com.galvalia.screenshare.host;

import android.app.Service;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.ServiceApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Starts the service process for a test as a fresh process would start. Robolectric keeps the
 * app's classes, and so their process-wide singletons, from one test to the next; a real process
 * starts without them, so the last one's listeners are stopped and the singletons cleared first.
 */
public final class SvcServiceProcess {

    private SvcServiceProcess() {
    }

    public static Service start() throws Exception {
        // the last test's process ends: its listeners give their ports back
        Field discovery = Class.forName("unnamed.DeviceDiscovery").getDeclaredField("instance");
        discovery.setAccessible(true);
        if (discovery.get(null) != null) {
            ((unnamed.DeviceDiscovery) discovery.get(null)).destroyEnvironment(0, true);
        }
        // and its searches end, or they would go on changing the next process's device list
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("unnamed.SearchThread")) {
                thread.join(10000);
            }
        }
        if (ScreenShareService.getFileTransfer() != null) {
            ScreenShareService.getFileTransfer().stop();
        }
        ServiceApplication.instance = null;
        // the new process's manager is made at once, as its first getInstance would make it: a
        // last thread of the old process asking for it now would make one without a context
        Constructor<?> ssm = Class.forName("unnamed.ScreenShareManager").getDeclaredConstructor();
        ssm.setAccessible(true);
        Object manager = ssm.newInstance();
        Field context = manager.getClass().getDeclaredField("context");
        context.setAccessible(true);
        context.set(manager, AppHost.app());
        setStatic("unnamed.ScreenShareManager", "instance", manager);
        setStatic("unnamed.DeviceDiscovery", "instance", null);
        setStatic("unnamed.ServiceStarter", "instance", null);
        Constructor<?> dm = Class.forName("unnamed.DeviceManager").getDeclaredConstructor();
        dm.setAccessible(true);
        setStatic("unnamed.DeviceManager", "instance", dm.newInstance());
        return AppHost.startServiceProcess();
    }

    private static void setStatic(String cls, String name, Object value) throws Exception {
        Field field = Class.forName(cls).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
