/*
 * Builds the JSON body of one SDK analytics event: the event name, its session's id and start
 * time, the creation time, the app version shared by all events, and a nested properties object.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the SDK's own use, sent to the server by {@link EventSender}.
 */
class AnalyticsEvent {

    /**
     * The event's properties; those left null are not sent.
     */
    static final class Properties {
        boolean newSession;
        @Nullable
        String link;
    }

    @Nullable
    private static String appVersion;

    final Properties properties = new Properties();
    private final String name;
    private final Session session;
    /**
     * Taken from Clock.now() at construction, so it follows the server clock offset current at
     * that moment rather than at sending.
     */
    private final long time = Clock.now();

    AnalyticsEvent(@NonNull String name, @NonNull Session session) {
        this.name = name;
        this.session = session;
    }

    static void setAppVersion(@Nullable String version) {
        appVersion = version;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null appVersion or link is left
        // out of the body rather than sent as null.
        return new JSONObject()
                .put("name", name)
                .put("session", session.getId())
                .put("sessionStart", session.getStartTime())
                .put("time", time)
                .put("appVersion", appVersion)
                .put("properties", new JSONObject()
                        .put("newSession", properties.newSession)
                        .put("link", properties.link));
    }
}
