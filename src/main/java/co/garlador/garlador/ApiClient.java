/*
 * Sends JSON requests to the API server and spreads the data of every reply. Work queued through
 * execute runs on one single-threaded executor, so requests run one at a time in submission order;
 * post adds the credentials and time to the body, checks the status and hands the parsed reply to
 * handleReply, which adjusts the Clock offset and calls the registered listeners. After each
 * request the AppStateMonitor, if set, is updated on success or marked inactive on failure, so a
 * later connectivity change can trigger retries.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the API server. Every reply can carry the server time, the user's referral link,
 * the sharing URL path and events for the user, which go to the listeners.
 */
final class ApiClient {

    interface UserIdListener {
        void onReferralLinkReceived(@NonNull String link);
    }

    interface SharingUrlPathListener {
        void onSharingUrlPathChanged(@Nullable String updatedPath);
    }

    interface EventsListener {
        void onEventsReceived(@NonNull List<Event> events);
    }

    private final String identifier;
    private final String key;
    private final ClientIdentity identity;
    private final String baseUrl;
    /**
     * A single thread, so queued requests never overlap and callers such as EventSender can rely
     * on their tasks running in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Listeners are volatile and copied into locals before use, since they are set from other
     * threads while replies are handled on the executor thread.
     */
    private volatile UserIdListener userIdListener;
    private volatile SharingUrlPathListener sharingUrlPathListener;
    private volatile EventsListener eventsListener;
    private volatile AppStateMonitor appStateMonitor;

    ApiClient(@NonNull String identifier, @NonNull String key, @NonNull ClientIdentity identity,
              @NonNull String baseUrl, @NonNull LocalStore localStore) {
        this.identifier = identifier;
        this.key = key;
        this.identity = identity;
        this.baseUrl = baseUrl;
    }

    void setUserIdListener(@Nullable UserIdListener listener) {
        userIdListener = listener;
    }

    void setSharingUrlPathListener(@Nullable SharingUrlPathListener listener) {
        sharingUrlPathListener = listener;
    }

    void setEventsListener(@Nullable EventsListener listener) {
        eventsListener = listener;
    }

    void setAppStateMonitor(@Nullable AppStateMonitor monitor) {
        appStateMonitor = monitor;
    }

    /**
     * Runs the runnable on the client's own thread, in order.
     */
    void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Posts the body, with the app, key, client and time added, and handles the reply.
     * Blocks; call it on the client's thread.
     *
     * @return the server's reply.
     */
    @NonNull
    JSONObject post(@NonNull String path, @NonNull JSONObject body) throws IOException {
        // Read once so the same monitor gets both the success update and the failure mark, even if
        // it is replaced during the request.
        AppStateMonitor monitor = appStateMonitor;
        try {
            // The body is changed in place; these keys overwrite any the caller put under the same
            // names.
            body.put("app", identifier).put("key", key).put("client", identity.getId()).put("time", Clock.now());
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                int status = connection.getResponseCode();
                // Any status other than 200 counts as a failure, so the monitor is marked inactive
                // and the caller gets the IOException.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status + " from " + path);
                }
                JSONObject reply = new JSONObject(new String(Util.readFully(connection.getInputStream()), "UTF-8"));
                handleReply(reply);
                if (monitor != null) {
                    monitor.update();
                }
                return reply;
            } finally {
                connection.disconnect();
            }
        } catch (JSONException e) {
            // A malformed reply becomes an IOException here; thrown from this catch, it skips the
            // IOException handler below, so the monitor is not marked inactive for it.
            throw new IOException(e);
        } catch (IOException e) {
            if (monitor != null) {
                monitor.setInactive();
            }
            throw e;
        }
    }

    private void handleReply(@NonNull JSONObject reply) throws JSONException {
        if (reply.has("time")) {
            // Stores server time minus local time: a reply with time 5000 read when the local
            // clock shows 3000 gives an offset of 2000, so Clock.now() runs two seconds ahead.
            Clock.setLocalTimeOffset(reply.getLong("time") - System.currentTimeMillis());
        }
        String referralLink = reply.optString("referralLink", null);
        UserIdListener userIds = userIdListener;
        if (referralLink != null && userIds != null) {
            userIds.onReferralLinkReceived(referralLink);
        }
        SharingUrlPathListener paths = sharingUrlPathListener;
        // The path listener is told only when the key is present, so replies without it leave the
        // current path unchanged.
        if (reply.has("sharingUrlPath") && paths != null) {
            paths.onSharingUrlPathChanged(reply.optString("sharingUrlPath", null));
        }
        JSONArray array = reply.optJSONArray("events");
        EventsListener listener = eventsListener;
        if (array != null && array.length() > 0 && listener != null) {
            List<Event> events = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                String code = event.optString("referralCode", null);
                // Each type must name an EventType constant; events from the server are never
                // marked as new sessions, and a missing referralCode or link gives null; an empty
                // or missing array calls no listener.
                events.add(new Event(EventType.valueOf(event.getString("type")), false,
                        new Event.LinkData(code == null ? null : new ReferralCode(code), event.optString("link", null))));
            }
            listener.onEventsReceived(events);
        }
    }
}
