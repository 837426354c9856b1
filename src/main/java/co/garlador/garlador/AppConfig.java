/*
 * Splits an app id at its first colon into an identifier and a key, rejecting ids where either
 * side is empty; the identifier also serves as the sharing URL path until the server sends one.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

/**
 * The app id given to {@link Garlador#start}, "&lt;identifier&gt;:&lt;key&gt;".
 */
final class AppConfig {
    private final String identifier;
    private final String key;

    private AppConfig(@NonNull String identifier, @NonNull String key) {
        this.identifier = identifier;
        this.key = key;
    }

    /**
     * @throws IllegalArgumentException when either part is missing or empty.
     */
    @NonNull
    static AppConfig parse(@NonNull String appId) {
        int separator = appId.indexOf(':');
        // Covers no colon (-1), an empty identifier (0) and an empty key; "a:b:c" passes and gives
        // identifier "a" and key "b:c".
        if (separator <= 0 || separator == appId.length() - 1) {
            throw new IllegalArgumentException("Malformed appId: " + appId);
        }
        return new AppConfig(appId.substring(0, separator), appId.substring(separator + 1));
    }

    @NonNull
    String getIdentifier() {
        return identifier;
    }

    @NonNull
    String getKey() {
        return key;
    }

    /**
     * The path of share URLs until the server sends one.
     */
    @NonNull
    String getSharingUrlPath() {
        return identifier;
    }
}
