package misatra.health;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.server.HealthServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the stand-in server before any app class reads its address, and
 * lets a test wait for the app's background work (HTTP calls, AsyncTasks) to reach the main looper.
 */
public abstract class TestSupport {
    static {
        try {
            String base = HealthServer.start();
            System.setProperty("misatra.health.server", base);
            System.setProperty("misatra.health.hearingServer", base);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
