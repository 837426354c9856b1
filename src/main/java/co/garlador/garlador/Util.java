/*
 * Static helpers for the rest of the SDK: the app-private preference file, the local store and
 * cache folders, the check that a link carries a referral parameter, receiver registration with
 * the export flag, and recursive deletes and whole-stream reads.
 */
package co.garlador.garlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers: preferences, storage folders, deep link checks and receivers.
 */
final class Util {
    private Util() {
    }

    @NonNull
    static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences("garlador", Context.MODE_PRIVATE);
    }

    @NonNull
    static LocalStore createLocalStore(@NonNull Context context, @NonNull ReferralStore referralStore) {
        return new LocalStore(new File(context.getFilesDir(), "garlador"));
    }

    /**
     * A link is the SDK's when it carries a garlador_ref query parameter.
     */
    static boolean isSupportedUri(@NonNull Uri uri) {
        // isHierarchical comes first because getQueryParameter throws on opaque URIs such as
        // mailto:, which therefore return false.
        return uri.isHierarchical() && uri.getQueryParameter("garlador_ref") != null;
    }

    /**
     * Registers the receiver as not exported from API 33 on, as apps targeting API 34 or higher
     * must say. The system's broadcasts and the app's own PendingIntents still reach it.
     */
    static void registerReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver,
                                 @NonNull IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @NonNull
    static File getApiCacheDir(@NonNull Context context) {
        return new File(context.getCacheDir(), "garlador-api");
    }

    @NonNull
    static File getShareCacheDir(@NonNull Context context) {
        return new File(context.getCacheDir(), "garlador-shares");
    }

    static void deleteRecursively(@NonNull File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because a folder must be empty before it can be deleted. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @NonNull
    static byte[] readFully(@NonNull File file) throws IOException {
        // try-with-resources closes the file even when a read throws.
        try (InputStream in = new FileInputStream(file)) {
            return readFully(in);
        }
    }

    @NonNull
    static byte[] readFully(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8 KB chunks until read returns -1; a zero-length file gives an empty array.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
