/*
 * Keeps a random UUID in the shared preferences as the client id, creating it on first read; reset
 * swaps in a new UUID.
 */
package co.garlador.garlador;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * The random client id that the server knows this device's user by.
 */
final class ClientIdentity {
    private final SharedPreferences preferences;

    ClientIdentity(@NonNull Context context) {
        preferences = Util.getPreferences(context);
    }

    /**
     * Synchronized with reset so two first reads cannot each create and store a different id.
     */
    @NonNull
    synchronized String getId() {
        String id = preferences.getString("garlador-client-id", null);
        return id != null ? id : reset();
    }

    /**
     * Replaces the client id with a new one, so the server makes a new user.
     */
    @NonNull
    synchronized String reset() {
        String id = UUID.randomUUID().toString();
        preferences.edit().putString("garlador-client-id", id).apply();
        return id;
    }
}
