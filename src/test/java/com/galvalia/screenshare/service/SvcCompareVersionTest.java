package com.galvalia.screenshare.service;

import static org.junit.Assert.assertEquals;

import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.host.SvcServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * compareVersion, the gate a peer's "ScreenShare Vx.y.z" passes (0: same major version).
 */
@RunWith(HostRunner.class)
public class SvcCompareVersionTest {

    @Test
    public void comparesTheMajorVersions() throws Exception {
        SvcServiceProcess.start();
        ServiceApplication sa = ServiceApplication.instance;
        assertEquals("ScreenShare V3.0.5", sa.getServiceVersionName());
        assertEquals(0, sa.compareVersion("ScreenShare V3.9.1"));
        assertEquals(1, sa.compareVersion("ScreenShare V2.1.0"));
        assertEquals(-2, sa.compareVersion("ScreenShare V5.2.7"));
        // a version without a dot has no major number (-1)
        assertEquals(4, sa.compareVersion("ScreenShare V7"));
        // too short or missing: no comparison
        assertEquals(10000, sa.compareVersion("ScreenShare"));
        assertEquals(10000, sa.compareVersion(null));
    }
}
