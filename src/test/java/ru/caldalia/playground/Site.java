package ru.caldalia.playground;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import site.SiteStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The site stand-in for tests: started once on stubs/site/site.json, before Api reads the
 * playground.site setting that points the app at it.
 */
public class Site {
    private static final String DATA = System.getProperty("site.data", "stubs/site/site.json");
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            // Nothing in the tests goes past this machine: requests for other hosts meet a closed port.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(uri.getHost().equals("127.0.0.1") ? Proxy.NO_PROXY
                            : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            server = SiteStandIn.start(DATA, 0);
            System.setProperty("playground.site", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /**
     * Runs action while the site can't be reached, then starts the stand-in again at its address.
     */
    public static <T> T offline(Callable<T> action) throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            return action.call();
        } finally {
            server = SiteStandIn.start(DATA, port);
        }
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
