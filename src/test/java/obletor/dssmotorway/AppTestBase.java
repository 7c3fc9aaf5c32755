package obletor.dssmotorway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the stand-in backend (HTTP on a free port, HTTPS on the next) before the app's classes load
 * and points the app's server addresses at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    protected static final int port;

    static {
        try {
            int p;
            do {
                try (ServerSocket socket = new ServerSocket(0)) {
                    p = socket.getLocalPort();
                }
            } while (!free(p + 1));
            port = p;
            backend = Backend.start(port);
            System.setProperty("dss.server", "localhost:" + port);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static boolean free(int p) {
        try (ServerSocket socket = new ServerSocket(p)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, while background threads answer. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
