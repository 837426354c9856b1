/*
 * Keeps the shares as one JSON array in the local store under "shares" and rewrites the whole
 * array on every change. Each method reads the array afresh, and all methods are synchronized so
 * that save and remove, which read and then write, cannot interleave.
 */
package co.garlador.garlador;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's shares, kept in the local store.
 */
final class ShareRepository {
    private static final String STORE = "shares";
    private final LocalStore localStore;

    private ShareRepository(@NonNull LocalStore localStore) {
        this.localStore = localStore;
    }

    @NonNull
    static ShareRepository create(@NonNull Context context, @NonNull LocalStore localStore) {
        return new ShareRepository(localStore);
    }

    /**
     * Adds the share, or replaces the one with its id.
     */
    synchronized void save(@NonNull Share share) {
        // Rebuilds the array without the old copy and appends the new one, so a replaced share
        // moves to the end; entries that failed to parse are left out and so are dropped.
        List<Share> shares = all();
        JSONArray array = new JSONArray();
        try {
            for (Share other : shares) {
                if (!other.id.equals(share.id)) {
                    array.put(other.toJson());
                }
            }
            array.put(share.toJson());
        } catch (JSONException e) {
            Diagnostics.logException(e);
            return;
        }
        localStore.save(STORE, array);
    }

    @NonNull
    synchronized List<Share> all() {
        return filter(null);
    }

    /**
     * @return the shares that the filter accepts, all of them without a filter.
     */
    @NonNull
    synchronized List<Share> filter(@Nullable Garlador.ShareFilter filter) {
        // An entry that cannot be parsed is logged and skipped instead of failing the whole read.
        JSONArray array = localStore.load(STORE);
        List<Share> shares = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                Share share = new Share(array.getJSONObject(i));
                if (filter == null || filter.accept(share)) {
                    shares.add(share);
                }
            } catch (JSONException e) {
                Diagnostics.logException(e);
            }
        }
        return shares;
    }

    /**
     * Removes the shares that the filter accepts, and their GIFs.
     */
    synchronized void remove(@NonNull Garlador.ShareFilter filter) {
        JSONArray kept = new JSONArray();
        try {
            for (Share share : all()) {
                if (filter.accept(share)) {
                    // The GIF is deleted as each match is found, while kept collects the shares
                    // that stay.
                    new File(share.gif).delete();
                } else {
                    kept.put(share.toJson());
                }
            }
        } catch (JSONException e) {
            Diagnostics.logException(e);
            return;
        }
        localStore.save(STORE, kept);
    }
}
