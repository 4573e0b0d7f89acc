package com.valdavel.doctorQH;

import android.os.Looper;

import com.valdavel.doctorQH.standin.StandInServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the stand-in server for one test and waits for the app's replies. */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Starts a fresh server on a free port and points the app's proxy setting at it. Call it from
     * a static @BeforeClass method: DoctorApplication reads the setting when each test creates it.
     */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
