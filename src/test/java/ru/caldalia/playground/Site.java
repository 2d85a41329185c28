package ru.caldalia.playground;

import android.os.Looper;

import java.util.concurrent.Callable;

import site.SiteStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The site stand-in for tests: started once on stubs/site/site.json, before Api reads the
 * playground.site setting that points the app at it.
 */
public class Site {
    public static synchronized void start() throws Exception {
        if (System.getProperty("playground.site") == null)
            System.setProperty("playground.site", SiteStandIn.start(System.getProperty("site.data", "stubs/site/site.json"), 0));
    }

    /**
     * Runs the main looper until done holds, for at most ten seconds: the app's loads run on their
     * own threads and post their results to it.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.call()) {
            if (System.nanoTime() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
