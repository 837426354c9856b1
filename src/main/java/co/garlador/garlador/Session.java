/*
 * Identifies one session by a random UUID and the time it was made.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * One session of the app's use, from start or reset to the next reset.
 */
final class Session {
    /**
     * Random, so every new session, including one after a reset, has a fresh id.
     */
    private final String id = UUID.randomUUID().toString();
    /**
     * Taken when the session object is made, which is at start or reset.
     */
    private final long startTime = Clock.now();

    @NonNull
    String getId() {
        return id;
    }

    long getStartTime() {
        return startTime;
    }
}
