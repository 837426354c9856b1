/*
 * Tracks foreground and background from activity resumes and pauses and holds the current Session.
 * A pause schedules a cleanup after CLEANUP_DELAY_MS; if no resume comes first, the app counts as
 * backgrounded and the listener is asked to clean up. A later resume cancels any pending cleanup
 * and, when the app was backgrounded, calls onLinkRefresh, first calling onSessionReset if the
 * time since the last pause reached SESSION_TIMEOUT_MS. State is guarded by the instance lock;
 * listener calls are made outside it, except from the cleanup task.
 */
package co.garlador.garlador;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ScheduledFuture;

/**
 * Follows the app between foreground and background and keeps the current session.
 */
final class SessionManager {

    interface Listener {
        /** The app came back after {@link #SESSION_TIMEOUT_MS} or more in the background. */
        void onSessionReset();

        /** The app came to the foreground. */
        void onLinkRefresh();

        /** The app has been in the background for {@link #CLEANUP_DELAY_MS}. */
        void onCleanupRequested();
    }

    /**
     * The grace period lets one activity pause and the next resume without counting as leaving the
     * app.
     */
    static final long CLEANUP_DELAY_MS = 1000;
    /**
     * Thirty minutes: 30 × 60 × 1000 = 1,800,000 ms.
     */
    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000;

    private final Scheduler scheduler;
    private Listener listener;
    private Session session = new Session();
    /**
     * True for the first session and after each reset until clearNewSession.
     */
    private boolean newSession = true;
    private boolean resumed;
    /**
     * Starts true, so the first resume counts as coming back and triggers a link refresh.
     */
    private boolean inBackground = true;
    /**
     * Zero until the first pause, so the first resume never times out.
     */
    private long pausedAt;
    @Nullable
    private ScheduledFuture<?> cleanup;

    SessionManager(@NonNull Context context, @NonNull Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The listener is read without the lock by resume and cleanup handling.
     */
    void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    synchronized Session getSession() {
        return session;
    }

    synchronized boolean isNewSession() {
        return newSession;
    }

    synchronized void clearNewSession() {
        newSession = false;
    }

    synchronized void reset() {
        // A new Session gets a new id and start time.
        session = new Session();
        newSession = true;
    }

    void onActivityResumed() {
        boolean cameBack;
        boolean timedOut;
        synchronized (this) {
            resumed = true;
            if (cleanup != null) {
                // Not interrupted if already running; the cleanup then sees resumed and returns.
                cleanup.cancel(false);
                cleanup = null;
            }
            cameBack = inBackground;
            // Paused at 1,000,000 ms and resumed at 2,800,000 ms gives 1,800,000, which equals the
            // timeout, so the session resets.
            timedOut = inBackground && pausedAt > 0
                    && SystemClock.elapsedRealtime() - pausedAt >= SESSION_TIMEOUT_MS;
            inBackground = false;
        }
        // Listener calls run after leaving the lock, so other threads are not held while it works.
        if (cameBack && listener != null) {
            if (timedOut) {
                listener.onSessionReset();
            }
            listener.onLinkRefresh();
        }
    }

    synchronized void onActivityPaused() {
        resumed = false;
        // Uses elapsedRealtime, which keeps counting during sleep and ignores wall-clock changes.
        pausedAt = SystemClock.elapsedRealtime();
        // Every pause schedules its own cleanup; only the latest is kept for the next resume to
        // cancel.
        cleanup = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (SessionManager.this) {
                    // A resume after this pause but before the delay means the app never really
                    // left, so nothing happens.
                    if (resumed) {
                        return;
                    }
                    inBackground = true;
                }
                if (listener != null) {
                    listener.onCleanupRequested();
                }
            }
        }, CLEANUP_DELAY_MS);
    }
}
