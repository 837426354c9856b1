/*
 * Stores named JSON arrays, each as one UTF-8 file in a single folder. load and save share the
 * instance lock, so a read never sees a half-written save from the same store.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Lists kept as JSON files, one file a name, in the SDK's folder.
 */
final class LocalStore {
    private final File dir;

    LocalStore(@NonNull File dir) {
        this.dir = dir;
    }

    /**
     * @return the stored list, or an empty one when there is none.
     */
    @NonNull
    synchronized JSONArray load(@NonNull String name) {
        // The name maps directly to "<name>.json" in the folder.
        File file = new File(dir, name + ".json");
        if (!file.exists()) {
            return new JSONArray();
        }
        // An unreadable or malformed file is logged and read as an empty list, so callers never
        // get an error.
        try {
            return new JSONArray(new String(Util.readFully(file), "UTF-8"));
        } catch (IOException | JSONException e) {
            Diagnostics.logException(e);
            return new JSONArray();
        }
    }

    /**
     * Rewrites the whole file each time; a failed write is only logged and leaves the file in
     * whatever state the write reached.
     */
    synchronized void save(@NonNull String name, @NonNull JSONArray data) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".json"))) {
            out.write(data.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Diagnostics.logException(e);
        }
    }
}
