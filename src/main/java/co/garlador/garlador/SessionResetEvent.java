/*
 * Makes the "session_reset" analytics event for a session.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

/**
 * Sent when a session ends because the app stayed in the background too long.
 */
final class SessionResetEvent extends AnalyticsEvent {
    private SessionResetEvent(@NonNull Session session) {
        super("session_reset", session);
    }

    /**
     * The constructor is private, so this factory is the only way to make the event.
     */
    @NonNull
    static SessionResetEvent forSession(@NonNull Session session) {
        return new SessionResetEvent(session);
    }
}
