package com.syletro.smarttianyu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server on a free port and points the app's server setting at it. */
public class TestServer extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() {
        server = new StubServer(0);
        server.start();
        System.setProperty("smartty.server", "http://localhost:" + server.getPort() + "/");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("smartty.server");
    }

    /** Runs the main looper until the condition holds (30 s at most, for a busy machine). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
