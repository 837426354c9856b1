/*
 * Keeps the game's pending events as a JSON array in the local store under game-events; add
 * appends one and drain hands back the whole array while storing an empty one.
 */
package co.garlador.garlador;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's events, such as score changes, waiting to go with the next share.
 */
final class EventQueue {
    private static final String STORE = "game-events";
    private final LocalStore localStore;

    EventQueue(@NonNull Context context, @NonNull LocalStore localStore) {
        this.localStore = localStore;
    }

    /**
     * Synchronized because load, append and save is a read-modify-write; two unsynchronized adds
     * could each save over the other's event.
     */
    synchronized void add(@NonNull JSONObject event) {
        localStore.save(STORE, localStore.load(STORE).put(event));
    }

    /**
     * @return the waiting events, which are removed from the queue.
     */
    @NonNull
    synchronized JSONArray drain() {
        JSONArray events = localStore.load(STORE);
        localStore.save(STORE, new JSONArray());
        return events;
    }
}
