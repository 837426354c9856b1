/*
 * Turns a recording into a GIF on a single worker thread, uploads it with the game's queued events
 * on the API client's thread, and then starts a share intent on the main thread. Every share call
 * goes through launch, which takes the recording on the executor, builds or reuses its GIF through
 * prepare, and hands a new Share to upload and then startShare. onRecordingPaused runs prepare
 * early so that a later share can reuse the same file; the prepared fields are touched only on the
 * executor. Stored shares live in ShareRepository, where resumePending, syncShares and getShares
 * keep their URLs and click counts current, and onTargetChosen passes the user's pick on to the
 * listener registry.
 */
package co.garlador.garlador;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes GIFs of recordings, uploads them as shares, and starts the share intents.
 */
final class ShareManager {
    /**
     * Targets carried from the public share methods to launch and startShare: only CHOOSER builds
     * a chooser, MESSAGES and MAIL use SENDTO with smsto: and mailto: URIs, and MESSENGER and
     * TWITTER pin a package on a plain-text SEND.
     */
    private static final int CHOOSER = 0;
    private static final int MESSENGER = 1;
    private static final int TWITTER = 2;
    private static final int MESSAGES = 3;
    private static final int MAIL = 4;

    /**
     * Text put before the link in every share; it is volatile so that a value set on any thread is
     * seen by the API client's thread that runs startShare.
     */
    @Nullable
    private static volatile String sharingText;

    private final Context context;
    private final ReferralStore referralStore;
    private final EventQueue eventQueue;
    private final Recorder recorder;
    private final ApiClient apiClient;
    private final ShareRepository repository;
    /**
     * A single thread, so GIF builds run one at a time in call order and the prepared cache needs
     * no lock.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The GIF made ahead, used on the executor only.
    @Nullable
    private GifRecording preparedRecording;
    /**
     * Version of preparedRecording when preparedGif was written; any other version forces a
     * rebuild.
     */
    private int preparedVersion;
    @Nullable
    private File preparedGif;

    ShareManager(@NonNull Context context, @NonNull ReferralStore referralStore, @NonNull EventQueue eventQueue,
                 @NonNull Recorder recorder, @NonNull ApiClient apiClient, @NonNull LocalStore localStore,
                 @NonNull ShareRepository repository) {
        this.context = context;
        this.referralStore = referralStore;
        this.eventQueue = eventQueue;
        this.recorder = recorder;
        this.apiClient = apiClient;
        this.repository = repository;
    }

    @Nullable
    static String getSharingText() {
        return sharingText;
    }

    static void setSharingText(@Nullable String text) {
        sharingText = text;
    }

    void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Makes the GIF of the recording just paused ahead of its share.
     */
    void onRecordingPaused() {
        // The recording is read on the calling thread, so the GIF is built for the recording that
        // was current at the pause.
        final GifRecording recording = recorder.getCurrentRecording();
        if (recording != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    prepare(recording);
                }
            });
        }
    }

    void share(@Nullable ShareConfig config, @Nullable String path, @Nullable Bundle extras) {
        launch(config, path, extras, CHOOSER);
    }

    void shareToMessenger(@Nullable ShareConfig config, @Nullable String path) {
        launch(config, path, null, MESSENGER);
    }

    void shareToTwitter(@Nullable ShareConfig config, @Nullable String path) {
        launch(config, path, null, TWITTER);
    }

    void shareToMessages(@Nullable ShareConfig config, @Nullable String path) {
        launch(config, path, null, MESSAGES);
    }

    void shareToMail(@Nullable ShareConfig config, @Nullable String path) {
        launch(config, path, null, MAIL);
    }

    /**
     * The component is not looked at; every report, whether from the chooser's broadcast or from a
     * direct target, only tells the registry, if one is set.
     */
    void onTargetChosen(@Nullable ComponentName target) {
        ShareListenerRegistry registry = ShareListenerRegistry.getInstance();
        if (registry != null) {
            registry.onTargetChosen();
        }
    }

    /**
     * Uploads the shares that have no URL yet.
     */
    void resumePending() {
        // Shares without a URL are ones whose upload failed; each retry also sends whatever events
        // have queued since.
        apiClient.execute(new Runnable() {
            @Override
            public void run() {
                for (Share share : repository.all()) {
                    if (share.url == null) {
                        upload(share);
                    }
                }
            }
        });
    }

    void syncShares() {
        apiClient.execute(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        });
    }

    /**
     * @return the stored shares that the filter accepts; the callback gets them again, on the
     *         main thread, after a sync with the server.
     */
    @NonNull
    List<Share> getShares(@Nullable final Garlador.ShareCallback callback, @Nullable final Garlador.ShareFilter filter) {
        // The callback path syncs first, so its list carries fresh click counts; the returned list
        // is read at once and may be older.
        if (callback != null) {
            apiClient.execute(new Runnable() {
                @Override
                public void run() {
                    sync();
                    final List<Share> shares = repository.filter(filter);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.shares(shares);
                        }
                    });
                }
            });
        }
        return repository.filter(filter);
    }

    void deleteShares(@NonNull Garlador.ShareFilter filter) {
        repository.remove(filter);
    }

    private void launch(@Nullable ShareConfig config, @Nullable final String path, @Nullable final Bundle extras,
                        final int target) {
        final String id = config == null ? "default" : config.id;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GifRecording recording = recorder.getRecording(new RecordingConfig().id(id));
                final File gif = prepare(recording);
                // prepare returns null both for a recording with no frames and for a failed write;
                // either case ends the share here, so no upload or intent follows.
                if (gif == null) {
                    Log.w("Garlador", "Nothing to share: recording " + id + " has no frames");
                    Diagnostics.log("Nothing to share: recording " + id + " has no frames");
                    return;
                }
                File still = recording.getStillFrame();
                // String.valueOf stores a null path as the text "null"; the still frame is
                // optional.
                final Share share = new Share(UUID.randomUUID().toString(), String.valueOf(path), gif.getPath(),
                        still == null ? null : still.getPath());
                // Upload and intent run on the API client's thread once the GIF exists; if the
                // upload fails, share.url stays null and the user's referral link is shared
                // instead, while the stored share waits for resumePending.
                apiClient.execute(new Runnable() {
                    @Override
                    public void run() {
                        upload(share);
                        startShare(share.url != null ? share.url : referralStore.getReferralLink(), extras, target);
                    }
                });
            }
        });
    }

    /**
     * @return the recording's GIF, made now unless the one made ahead is still up to date,
     *         or null when the recording has no frames.
     */
    @Nullable
    private File prepare(@NonNull GifRecording recording) {
        // The cache holds only for the same recording object at the same version whose file still
        // exists, e.g. after onRecordingPaused built it and nothing changed. The version is read
        // before the frames, so frames added during a build leave the cache stale rather than
        // fresh.
        if (recording == preparedRecording && recording.getVersion() == preparedVersion
                && preparedGif != null && preparedGif.exists()) {
            return preparedGif;
        }
        int version = recording.getVersion();
        List<File> frames = recording.getFrames();
        if (frames.isEmpty()) {
            return null;
        }
        File dir = Util.getShareCacheDir(context);
        dir.mkdirs();
        File gif = new File(dir, UUID.randomUUID() + ".gif");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(gif))) {
            GifEncoder encoder = new GifEncoder(out, GifConfig.colorTable);
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = BitmapFactory.decodeFile(frames.get(i).getPath());
                if (frame == null) {
                    continue; // deleted since the list was read
                }
                // The last frame gets the overlay and the longer delay. The others last 1000 /
                // frame rate ms, e.g. 100 ms at 10 frames per second; with integer division, 3
                // frames per second gives 333.
                boolean last = i == frames.size() - 1;
                if (last && recording.hasLastFrameOverlay()) {
                    frame = LastFrameOverlay.draw(context, recording, frame);
                }
                encoder.addFrame(frame, last ? recording.getFrameDelay() : 1000 / recording.getFrameRate());
            }
            // finish runs inside the try so its output is written before the stream closes; an
            // IOException returns null and leaves the cache untouched.
            encoder.finish();
        } catch (IOException e) {
            Diagnostics.logException(e);
            return null;
        }
        preparedRecording = recording;
        preparedVersion = version;
        preparedGif = gif;
        return gif;
    }

    /**
     * Uploads the share with the game's waiting events and stores it, with its URL on success.
     * Runs on the API client's thread.
     */
    private void upload(@NonNull Share share) {
        // Events are drained before the request so they go out with exactly one share; on failure
        // they are put back in order for a later request.
        JSONArray events = eventQueue.drain();
        try {
            JSONObject reply = apiClient.post("/shares", new JSONObject()
                    .put("id", share.id)
                    .put("path", share.path)
                    .put("gif", encode(new File(share.gif)))
                    .put("still", share.still == null ? "" : encode(new File(share.still)))
                    .put("events", events));
            // A reply without url throws JSONException and is handled like a failed request.
            share.url = reply.getString("url");
        } catch (IOException | JSONException e) {
            Diagnostics.logException(e);
            for (int i = 0; i < events.length(); i++) {
                eventQueue.add(events.optJSONObject(i));
            }
        }
        // Saved in both cases, replacing any earlier copy with the same id, so a failed share
        // stays stored with a null url for resumePending.
        repository.save(share);
    }

    private static String encode(@NonNull File file) throws IOException {
        // NO_WRAP keeps the Base64 on one line, with no newlines inside the JSON string value.
        return Base64.encodeToString(Util.readFully(file), Base64.NO_WRAP);
    }

    /**
     * Asks the server for the clicks of the stored shares. Runs on the API client's thread.
     */
    private void sync() {
        List<Share> shares = repository.all();
        JSONArray ids = new JSONArray();
        for (Share share : shares) {
            ids.put(share.id);
        }
        try {
            // Every stored id is sent; a reply without a shares array simply ends the loop.
            JSONArray synced = apiClient.post("/shares/sync", new JSONObject().put("ids", ids)).optJSONArray("shares");
            for (int i = 0; synced != null && i < synced.length(); i++) {
                JSONObject update = synced.getJSONObject(i);
                // Each update is matched against every stored share by id and saved on a match;
                // ids that are not stored are ignored, and a JSONException stops the remaining
                // updates.
                for (Share share : shares) {
                    if (share.id.equals(update.getString("id"))) {
                        share.clicks = update.optInt("clicks");
                        repository.save(share);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Diagnostics.logException(e);
        }
    }

    private void startShare(@Nullable String link, @Nullable Bundle extras, final int target) {
        // Gives only the text, only the link, or "text link" joined by one space; when both are
        // null the text extra is null.
        String text = sharingText == null ? link : link == null ? sharingText : sharingText + " " + link;
        Intent intent;
        if (target == MESSAGES) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
        } else if (target == MAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_TEXT, text);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            if (target == MESSENGER) {
                intent.setPackage("com.facebook.orca");
            } else if (target == TWITTER) {
                intent.setPackage("com.twitter.android");
            }
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // From API 22 the chooser takes an IntentSender and broadcasts the chosen component to it,
        // limited to this app's package. From API 31 the PendingIntent must be mutable so the
        // system can add EXTRA_CHOSEN_COMPONENT. Request code 0 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent for every share.
        if (target == CHOOSER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent selected = new Intent("co.garlador.garlador.IntentSelectedReceiver.ACTION_SHARE_SELECTED")
                    .setPackage(context.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            intent = Intent.createChooser(intent, null,
                    PendingIntent.getBroadcast(context, 0, selected, flags).getIntentSender());
        } else if (target == CHOOSER) {
            intent = Intent.createChooser(intent, null);
        }
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        final Intent launched = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(launched);
                ShareListenerRegistry registry = ShareListenerRegistry.getInstance();
                // A direct target has no chooser to report the pick, so it is reported at once;
                // the chooser path reports only that the share started and leaves the pick to the
                // receiver.
                if (target != CHOOSER) {
                    onTargetChosen(launched.getComponent());
                } else if (registry != null) {
                    registry.onShareStarted();
                }
            }
        });
    }
}
