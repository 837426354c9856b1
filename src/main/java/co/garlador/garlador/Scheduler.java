/*
 * Wraps a scheduled executor so callers schedule work with a delay in milliseconds.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work on one executor.
 */
final class Scheduler {
    private final ScheduledExecutorService executor;

    Scheduler(@NonNull ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @NonNull
    ScheduledFuture<?> schedule(@NonNull Runnable runnable, long delayMs) {
        // The future lets the caller cancel the work before it runs.
        return executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }
}
