package com.galvalia.screenshare.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host side: Robolectric's ActivityManager answers getProcessMemoryInfo with null, where a device
 * gives one Debug.MemoryInfo a pid. Here each pid gets the host's Java heap in use, in kB, as its
 * Dalvik memory.
 */
@Implements(ActivityManager.class)
public class ShadowHostActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime runtime = Runtime.getRuntime();
        int used = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = used;
            infos[i].dalvikPrivateDirty = used;
        }
        return infos;
    }
}
