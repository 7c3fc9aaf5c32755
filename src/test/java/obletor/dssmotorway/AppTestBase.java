package obletor.dssmotorway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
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

    /**
     * Closes what a test left open, so that its timers and its Facebook profile listeners, which the
     * SDK keeps across tests, do not act in the next test.
     */
    @After
    public void closeLeftActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity activity : monitor.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        for (Activity activity : monitor.getActivitiesInStage(Stage.PAUSED)) {
            instrumentation.callActivityOnStop(activity);
        }
        for (Activity activity : monitor.getActivitiesInStage(Stage.STOPPED)) {
            instrumentation.callActivityOnDestroy(activity);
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
