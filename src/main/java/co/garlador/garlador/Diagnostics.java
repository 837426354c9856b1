/*
 * Collects the SDK's log lines in a bounded in-memory buffer, echoing them to logcat in debug
 * mode, and can send a snapshot of that buffer with caller data to the server through the
 * ApiClient set by setApiClient. All state is static, and the line buffer is guarded by its own
 * monitor since logging comes from several threads.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The SDK's log: the last lines are kept in memory and can be sent to the server.
 */
final class Diagnostics {
    /**
     * When a 101st line is added the oldest is dropped, so the buffer holds at most the latest
     * hundred.
     */
    private static final int MAX_LINES = 100;
    private static final Deque<String> lines = new ArrayDeque<>();
    private static volatile boolean debug;
    @Nullable
    private static volatile ApiClient apiClient;
    @Nullable
    private static volatile String packageName;

    private Diagnostics() {
    }

    static void init() {
        synchronized (lines) {
            lines.clear();
        }
    }

    static void log(@NonNull String message) {
        // Debug only controls the logcat echo; lines are buffered either way.
        if (debug) {
            Log.d("Garlador", message);
        }
        synchronized (lines) {
            lines.addLast(message);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }

    static void logTiming(@NonNull String name, long startNanos) {
        // Integer division truncates: 2,700,000 ns elapsed is logged as 2 ms.
        log(name + " took " + (System.nanoTime() - startNanos) / 1000000 + " ms");
    }

    static void logException(@NonNull Exception e) {
        Log.e("Garlador", "Error", e);
        log(e.toString());
    }

    static void setApiClient(@Nullable ApiClient client) {
        apiClient = client;
    }

    static void setPackageName(@Nullable String name) {
        packageName = name;
    }

    static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /**
     * Sends the data with the recent log to the server.
     */
    static void submitDebugData(@Nullable final String data) {
        final ApiClient client = apiClient;
        if (client == null) {
            Log.w("Garlador", "submitDebugData called before start()");
            return;
        }
        final String log;
        synchronized (lines) {
            // The log is snapshot on the calling thread before queuing, so lines logged after this
            // call are not sent; a failure while sending is itself logged and appears in the next
            // submission.
            log = TextUtils.join("\n", lines);
        }
        client.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.post("/debug", new JSONObject()
                            .put("package", packageName)
                            .put("data", data)
                            .put("log", log));
                } catch (IOException | JSONException e) {
                    logException(e);
                }
            }
        });
    }
}
