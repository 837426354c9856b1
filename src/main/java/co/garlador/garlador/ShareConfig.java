/*
 * Holds a share's settings; only the id of the recording to share is set on it.
 */
package co.garlador.garlador;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The settings of one share.
 */
@Keep
public final class ShareConfig {
    @NonNull
    String id = "default";

    /**
     * Sets the name/id of the recording to share, "default" unless set.
     */
    @NonNull
    public ShareConfig id(@Nullable String id) {
        // Null maps to "default", the field's starting value.
        this.id = id == null ? "default" : id;
        return this;
    }
}
