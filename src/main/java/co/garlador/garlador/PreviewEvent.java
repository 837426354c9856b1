/*
 * Makes the "preview" analytics event for a session.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

/**
 * Sent each time a recording's preview is built.
 */
final class PreviewEvent extends AnalyticsEvent {
    private PreviewEvent(@NonNull Session session) {
        super("preview", session);
    }

    /**
     * The constructor is private, so this factory is the only way to make the event.
     */
    @NonNull
    static PreviewEvent forSession(@NonNull Session session) {
        return new PreviewEvent(session);
    }
}
