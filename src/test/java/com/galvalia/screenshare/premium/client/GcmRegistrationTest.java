package com.galvalia.screenshare.premium.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.store.GcmAppServer;
import com.galvalia.screenshare.host.AppHost;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Push messages: the registration made at start reaches the app server. */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class GcmRegistrationTest {

    private GcmAppServer server;

    @Before
    public void pointAtAppServer() throws Exception {
        server = new GcmAppServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopAppServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void registrationAtStartReachesTheAppServer() {
        Application app = AppHost.app();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GCMRegistrar.ACTION_REGISTRATION.equals(started.getAction()));
        // The push service hands the registration id to the app's GCMIntentService.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();

        String regId = GcmHelper.loadPreference(app, "PREFERENCE_GCM_REGID");
        assertFalse(regId.isEmpty());
        assertTrue(server.isRegistered(app.getPackageName(), regId));
        assertEquals("store.vendor.example", server.requests().get(0).host);
        assertTrue(GCMRegistrar.j(app));
        assertTrue(GcmHelper.loadPreference(app, "PREFERENCE_GCM_REGLOG")
                .endsWith(app.getString(R.string.server_registered)));
    }
}
