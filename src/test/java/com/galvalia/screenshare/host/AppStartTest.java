/*
 * Plays the whole start on the host. The service process comes up first, so that binds find its
 * binder. The launcher intent then opens the main screen with 1000 ms of looper time. The test
 * checks the launcher's class, that some text is visible and that the application's connection is
 * bound.
 */
package com.galvalia.screenshare.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvalia.screenshare.premium.activity.BrowserApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start's job: the app starts as Android starts it and its launcher opens with its texts. */
@RunWith(HostRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndTheLauncherOpensWithItsTexts() throws Exception {
        // Fails when the service class is absent from the build, since startServiceProcess then
        // returns null.
        assertNotNull(AppHost.startServiceProcess());
        Activity activity = AppHost.open(AppHost.intent(null, null), 1000);

        assertEquals("com.galvalia.screenshare.premium.activity.MainActivity",
                activity.getClass().getName());
        assertFalse(AppHost.visibleTexts(activity).isEmpty());
        assertTrue(BrowserApplication.instance.connection.isBound());
    }
}
