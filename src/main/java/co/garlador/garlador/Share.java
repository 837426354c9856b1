/*
 * Models a shared recording with fixed id, path, gif and optional still, plus a URL and click
 * count that change after upload and sync. It converts to and from JSON with the same keys, so it
 * can be kept in local storage.
 */
package co.garlador.garlador;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared recording: its URL, once uploaded, and how often the URL was clicked.
 */
@Keep
public final class Share {
    /**
     * Identifies the share; the other fixed fields describe its files.
     */
    final String id;
    final String path;
    final String gif;
    @Nullable
    final String still;
    /**
     * Null until the share is uploaded; set later in the package.
     */
    @Nullable
    String url;
    /**
     * Click count as last synced; 0 when never synced.
     */
    int clicks;

    Share(@NonNull String id, @NonNull String path, @NonNull String gif, @Nullable String still) {
        this.id = id;
        this.path = path;
        this.gif = gif;
        this.still = still;
    }

    Share(@NonNull JSONObject json) throws JSONException {
        // The still is optional, so a missing key reads as null.
        this(json.getString("id"), json.getString("path"), json.getString("gif"), json.optString("still", null));
        url = json.optString("url", null);
        // A missing count reads as 0.
        clicks = json.optInt("clicks");
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // With Android's JSONObject, putting null leaves the key out, which reads back as null, so
        // a round trip keeps missing still and URL.
        return new JSONObject().put("id", id).put("path", path).put("gif", gif).put("still", still)
                .put("url", url).put("clicks", clicks);
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * @return the share's URL, or null while it waits to be uploaded.
     */
    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * @return how often the share's URL was clicked, as of the last sync with the server.
     */
    public int getClicks() {
        return clicks;
    }
}
