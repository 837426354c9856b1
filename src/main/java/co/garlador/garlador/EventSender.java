/*
 * Persists each analytics event to the local store before trying to post it, then sends all stored
 * events in one request on the ApiClient thread and removes as many from the front as the server
 * reports accepted; anything unsent stays stored for retryPending or the next send.
 */
package co.garlador.garlador;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends analytics events to the server. Events are stored first, so those that could not be
 * sent are retried later.
 */
final class EventSender {
    private static final String STORE = "events";

    private final String packageName;
    private final ApiClient apiClient;
    private final LocalStore localStore;

    EventSender(@NonNull Context context, @NonNull ApiClient apiClient, @NonNull LocalStore localStore) {
        this.packageName = context.getPackageName();
        this.apiClient = apiClient;
        this.localStore = localStore;
    }

    void send(@NonNull AnalyticsEvent event) {
        try {
            synchronized (this) {
                JSONArray pending = localStore.load(STORE);
                localStore.save(STORE, pending.put(event.toJson()));
            }
        } catch (JSONException e) {
            Diagnostics.logException(e);
        }
        // Runs even when this event could not be serialized, so earlier stored events still get a
        // chance to go out.
        flush();
    }

    /**
     * Posts the stored events on the API client's thread and drops those the server accepted.
     */
    void flush() {
        apiClient.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray events;
                synchronized (EventSender.this) {
                    events = localStore.load(STORE);
                }
                if (events.length() == 0) {
                    return;
                }
                try {
                    // The request is made outside the lock, so send can keep storing events while
                    // this waits on the network.
                    JSONObject reply = apiClient.post("/events",
                            new JSONObject().put("package", packageName).put("events", events));
                    int accepted = reply.optInt("accepted");
                    synchronized (EventSender.this) {
                        JSONArray pending = localStore.load(STORE);
                        JSONArray left = new JSONArray();
                        // A missing accepted count is 0 and removes nothing. Events stored
                        // meanwhile sit after the sent ones, so dropping the first accepted
                        // entries keeps them: 3 sent, 2 accepted and 1 added leaves the third and
                        // the new one.
                        for (int i = accepted; i < pending.length(); i++) {
                            left.put(pending.get(i));
                        }
                        localStore.save(STORE, left);
                    }
                } catch (IOException | JSONException e) {
                    Diagnostics.logException(e);
                }
            }
        });
    }

    void retryPending() {
        flush();
    }
}
