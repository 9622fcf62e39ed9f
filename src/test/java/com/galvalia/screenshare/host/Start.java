package com.galvalia.screenshare.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: mvn test -Dtest=Start [-Dactivity=<class>] [-Durl=<url>] [-Dmillis=<ms>]
 * [-Dwait=<s>] [-Dvariant=server]. Starts the app, opens the screen, prints its visible texts and
 * writes it to screen.png in the build folder (target/, or -DbuildDir).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.startServiceProcess();
        Activity activity = AppHost.open(
                AppHost.intent(System.getProperty("activity"), System.getProperty("url")),
                Long.getLong("millis", 3000));
        // -Dwait=<s>: the looper keeps running for that many real seconds, while the service's
        // threads find and answer a peer
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 0) * 1000;
                System.currentTimeMillis() < end; Thread.sleep(200)) {
            AppHost.idle(200);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("buildDir", "target"), "screen.png");
        AppHost.writePng(activity, png);
        System.out.println("Written: " + png.getAbsolutePath());
    }
}
