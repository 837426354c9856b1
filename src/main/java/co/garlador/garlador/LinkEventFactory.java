/*
 * Builds the "link" analytics event for the current session, with the deep link as text, if the
 * app was opened by one.
 */
package co.garlador.garlador;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Makes the "link" event: the app was opened, by a deep link or without one.
 */
final class LinkEventFactory {
    private LinkEventFactory() {
    }

    @NonNull
    static AnalyticsEvent create(@NonNull Session session, @Nullable Uri uri) {
        AnalyticsEvent event = new AnalyticsEvent("link", session);
        // No link gives a null property, which marks an open without a deep link.
        event.properties.link = uri == null ? null : uri.toString();
        return event;
    }
}
