package com.apps.just4laughs;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** Code run against a backend. */
    public interface BackendBody {
        void run() throws Exception;
    }

    /**
     * Runs body with a fresh backend stand-in (no users yet) whose app_configurations edit changed,
     * on the shared one's port; backend() returns it meanwhile, and the shared one comes back after.
     */
    public static void withAppConfiguration(Consumer<JsonObject> edit, BackendBody body) throws Exception {
        BackendServer shared = backend();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data.getAsJsonObject("app_configurations"));
        Path file = Files.createTempFile("backend", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        shared.stop();
        System.setProperty("backend.data", file.toString());
        try {
            backend = new BackendServer().start(port);
            body.run();
        } finally {
            System.clearProperty("backend.data");
            if (backend != shared) {
                backend.stop();
            }
            backend = shared.start(port);
        }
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
