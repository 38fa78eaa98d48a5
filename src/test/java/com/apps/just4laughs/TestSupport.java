package com.apps.just4laughs;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the backend stand-in on the app's setting, and waiting on the main looper. */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    /** The backend stand-in, started once for the run at the port of the app's api_base_url. */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
            backend = new BackendServer().start(port);
        }
        return backend;
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
