package cn.lorvaria.diminshingassist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.lorvaria.diminshingassist.util.DataTypeMap;
import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in content server on the sample data, and a bounded wait on the main looper. */
public final class TestServer {
    private static ContentServer server;

    /** Starts the server on the sample data and points the app at it. */
    public static void start() throws IOException {
        server = ContentServer.start(0, new File("stubs/data/sample.json"));
        DataTypeMap.NetHeadURL.NEW_COLLETC_URL = server.baseUrl();
    }

    /** Points the app at a port where nothing listens. */
    public static void unreachable() {
        DataTypeMap.NetHeadURL.NEW_COLLETC_URL = "http://127.0.0.1:1/api?";
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (MainApplication.queue != null) {
            MainApplication.queue.stop();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }
}
