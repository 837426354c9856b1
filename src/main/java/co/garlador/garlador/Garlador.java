package co.garlador.garlador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * This is the main entry point for the SDK.
 * <p>
 * To get started, call {@link #start(Context, String)}, for example in your
 * {@link Application#onCreate()} method.
 * <p>
 * To notify the SDK of score changes, call {@link #registerScoreChange()}.
 * <p>
 * Recordings are started with {@link #startRecording(View)}, single frames can be added with
 * {@link #captureFrame(View)}, and the recording is shared with {@link #share()}.
 */
public class Garlador implements ApiClient.UserIdListener, ApiClient.SharingUrlPathListener,
        ApiClient.EventsListener, SessionManager.Listener {


    /**
     * Callback interface to receive the user id.
     */
    @Keep
    public interface OnUserIdReceivedListener {
        /**
         * This method is called when the user id is available.
         *
         * @param userId the user id.
         */
        void onUserIdReceived(@NonNull String userId);
    }

    @Keep
    public enum CaptureMethod {
        VIEW,
        OPENGL
    }

    /**
     * Callback interface to receive {@linkplain Event interaction events}.
     */
    @Keep
    public interface OnEventsReceivedListener {

        /**
         * This method is called when a batch of events is available.
         *
         * @param events List of all received events.
         */
        void onEventsReceived(@NonNull List<Event> events);
    }

    /**
     * Callback interface to receive a list of shares.
     */
    @Keep
    public interface ShareCallback {
        /**
         * This method is called when a list of shares is available.
         *
         * @param shares List of all shares.
         */
        void shares(@NonNull List<Share> shares);
    }

    /**
     * Callback interface to receive information about the share.
     */
    @Keep
    public interface ShareListener {
        /**
         * This method is called when the user possibly completed a share
         */
        void didPossiblyCompleteShare();

        /**
         * This method is called when the user completed a share
         */
        void didCompleteShare();

        /**
         * This method is called when the user dismissed a share
         */
        void didDismissShare();
    }

    /**
     * Filter interface used to filter shares.
     */
    @Keep
    public interface ShareFilter {
        boolean accept(@NonNull Share share);
    }

    private final String sharingUrlPath;
    private final SharedPreferences preferences;
    private final ReferralStore referralStore;
    private final Recorder recorder;
    private final ShareManager shareManager;
    private final SessionManager sessionManager;
    private final AppStateMonitor appStateMonitor;
    private final EventSender eventSender;
    private final ApiClient apiClient;

    @Nullable
    private final OnEventsReceivedListener eventsListener;
    private Context appContext;
    private OnUserIdReceivedListener userIdListener;
    private ReferralCode referralCode;
    private boolean linkSent;
    private volatile static Garlador instance;
    private static boolean identityReset = false;
    private static Uri pendingDeepLink;

    private Garlador(@NonNull Context context, @NonNull String appId, @Nullable OnEventsReceivedListener eventsListener) {
        Diagnostics.init();

        AppConfig appConfig = AppConfig.parse(appId);
        sharingUrlPath = appConfig.getSharingUrlPath();
        appContext = context.getApplicationContext();
        preferences = Util.getPreferences(context);
        referralStore = new ReferralStore(preferences);
        LocalStore localStore = Util.createLocalStore(appContext, referralStore);
        EventQueue eventQueue = new EventQueue(appContext, localStore);
        recorder = new Recorder(appContext, eventQueue);
        Scheduler scheduler = new Scheduler(Executors.newSingleThreadScheduledExecutor());
        sessionManager = new SessionManager(appContext, scheduler);
        ClientIdentity clientIdentity = new ClientIdentity(context);
        // The reset flag is static, so a resetIdentity() call made before start() applies to this
        // construction. It is cleared so that only one construction resets the identity.
        if (identityReset) {
            clientIdentity.reset();
            identityReset = false;
        }
        // The stored clock offset is restored before the ApiClient is created, so requests use the
        // corrected time. onSessionReset writes this value back.
        Clock.setLocalTimeOffset(preferences.getLong("garlador-local-time-offset", 0));
        apiClient = new ApiClient(appConfig.getIdentifier(), appConfig.getKey(), clientIdentity,
                System.getProperty("garlador.api", "https://api.gifshare.example"), localStore);
        apiClient.setSharingUrlPathListener(this);
        apiClient.setEventsListener(this);
        apiClient.setUserIdListener(this);
        Diagnostics.setApiClient(apiClient);
        eventSender = new EventSender(context, apiClient, localStore);
        shareManager = new ShareManager(appContext, referralStore, eventQueue, recorder, apiClient, localStore, ShareRepository.create(context, localStore));

        this.eventsListener = eventsListener;
        sessionManager.setListener(this);
        // Each time the app becomes active, pending shares are resumed, shares are synced and
        // unsent events are retried, in that order.
        appStateMonitor = new AppStateMonitor(appContext, new AppStateMonitor.Listener() {
            @Override
            public void onActive() {
                shareManager.resumePending();
                shareManager.syncShares();
                eventSender.retryPending();
            }
        });
        apiClient.setAppStateMonitor(appStateMonitor);

        Diagnostics.setPackageName(appContext.getPackageName());
        SessionLifecycleCallbacks sessionLifecycleHandler = new SessionLifecycleCallbacks(sessionManager);
        ((Application) appContext).registerActivityLifecycleCallbacks(sessionLifecycleHandler);

        // Started from an activity: replay the lifecycle events that already happened.
        if (context instanceof Activity) {
            sessionLifecycleHandler.onActivityCreated((Activity) context, null);
            sessionLifecycleHandler.onActivityStarted((Activity) context);
            sessionLifecycleHandler.onActivityResumed((Activity) context);
        }

        String version = getAppVersion(context);
        if (version != null) {
            AnalyticsEvent.setAppVersion(version);
        }

        // The share-selected receiver is registered only from API 22 on, as set by
        // SHARE_API_LEVEL_SUPPORTED. It is not exported: the chooser reaches it through the app's
        // own PendingIntent.
        if (SHARE_API_LEVEL_SUPPORTED) {
            Util.registerReceiver(appContext, new ShareSelectedReceiver(shareManager),
                    new IntentFilter("co.garlador.garlador.IntentSelectedReceiver.ACTION_SHARE_SELECTED"));
        }

        ShareListenerRegistry.setInstance(new ShareListenerRegistry(eventSender, sessionManager, shareManager));
    }

    /**
     * Returns null when the package cannot be found, and the caller then leaves the analytics app
     * version unset.
     */
    @Nullable
    private String getAppVersion(@NonNull Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Log.w does not format its arguments, so the %s stays literal and the exception is
            // passed as the throwable.
            Log.w("Garlador", "Could not retrieve host application version: %s", e);
        }
        return version;
    }

    /**
     * Attach the SDK to the parent {@link Application}.
     * <p>
     * This call initializes all SDK state and has to be made before the other methods are used.
     *
     * @param context The {@link Context} to attach the SDK to.
     * @param appId Your unique identifier for your app.
     */
    @Keep
    public static void start(@NonNull Context context, @NonNull String appId) {
        start(context, appId, null);
    }

    /**
     * Attach the SDK to the parent {@link Application} and set up a listener for
     * receiving interaction event callbacks.
     * <p>
     * This call initializes all SDK state and has to be made before the other methods are used.
     *
     * @param context The {@link Context} to attach the SDK to.
     * @param appId Your unique identifier for your app.
     * @param eventsListener Listener that receives messages for various interaction events.
     */
    @Keep
    public static void start(
            @NonNull Context context,
            @NonNull String appId,
            @Nullable OnEventsReceivedListener eventsListener) {
        long startTime = System.nanoTime();
        try {
            // Double-checked locking: instance is volatile, so a second thread that sees it
            // non-null also sees a fully built object. Only the first call builds the SDK. Later
            // calls keep the first appId and eventsListener and ignore the ones passed in.
            if (instance == null) {
                synchronized (Garlador.class) {
                    if (instance == null) {
                        instance = new Garlador(context, appId, eventsListener);
                    }
                }
            }

            // A deep link received before start() is handled now.
            if (pendingDeepLink != null) {
                handleDeepLink(pendingDeepLink);
                pendingDeepLink = null;
            }
            // If construction threw, instance is still null here, and the resulting
            // NullPointerException is caught and logged below.
            instance.appStateMonitor.update();
            Diagnostics.logTiming("start", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    @Keep
    public static boolean handleDeepLink(@Nullable Uri data) {
        long handleDeepLinkStart = System.nanoTime();
        try {
            if (data == null) {
                return false;
            }

            if (!Util.isSupportedUri(data)) {
                Log.d("Garlador", String.format(Locale.ENGLISH, "Ignoring apparently non-Garlador Uri: %s", data.toString()));
                return false;
            } else if (instance == null) {
                pendingDeepLink = data;
                Diagnostics.log("Saving pre-start() url for later");
                return false;
            }

            Event.LinkData eventData = Event.parseLink(data, instance.referralStore);
            Event event = new Event(EventType.LINK_CLICKED, instance.sessionManager.isNewSession(), eventData);

            // The referral code is read out of the event data by key and cast, so it is null when
            // the link carries none.
            instance.referralCode = (ReferralCode) event.getData().get("referralCode");
            // Passing true forces the link event to be sent even if a link was already reported in
            // this session.
            instance.processDeepLink(data, true);

            if (instance.eventsListener != null) {
                instance.eventsListener.onEventsReceived(Collections.singletonList(event));
            }

            Diagnostics.logTiming("handleDeepLink", handleDeepLinkStart);
            return true;
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
            return false;
        }
    }

    /**
     * Start recording the given view with the default configuration.
     *
     * @param view  the view to record.
     */
    @Keep
    public static void startRecording(@Nullable View view) {
        startRecording(view, null);
    }

    /**
     * Start recording the given view.
     *
     * @param view  the view to record.
     * @param config  specific configuration for this recording, or null.
     */
    @Keep
    public static void startRecording(
            @Nullable View view,
            @Nullable
            RecordingConfig config) {
        long startTime = System.nanoTime();
        try {
            instance.recorder.startRecording(view, config);
            Diagnostics.logTiming("startRecording", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Stop recording.
     */
    @Keep
    public static void stopRecording() {
        long stopRecordingStart = System.nanoTime();
        try {
            instance.recorder.stopRecording();
            // The share manager is told about the pause only above API 25.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                instance.shareManager.onRecordingPaused();
            }
            Diagnostics.logTiming("stopRecording", stopRecordingStart);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Register a score change of 1 in the game, such as the player levelling up,
     * winning the game or reaching some new high score.
     */
    @Keep
    public static void registerScoreChange() {
        registerScoreChange(1);
    }

    /**
     * Register a score change in the game, such as the player levelling up,
     * winning the game or reaching some new high score.
     *
     * @param score the new score value (or difference to previous value)
     */
    @Keep
    public static void registerScoreChange(int score) {
        long registerScoreChangeStart = System.nanoTime();
        // Unlike the other entry points, this call is not wrapped in a catch, so calling it before
        // start() throws NullPointerException to the caller.
        instance.recorder.registerScoreChange(score);
        Diagnostics.logTiming("registerScoreChange", registerScoreChangeStart);
    }


    /**
     * Pauses recording and renders the frames of the "default" recording into a view.
     *
     * @return Returns the UI view displaying the gif, or null if there is nothing to show
     */
    @Keep
    @Nullable
    public static GifImageView renderPreviewOfGif() {
        return renderPreviewOfGif("default");
    }

    /**
     * Pauses recording and renders the frames of a recording into a view.
     *
     * @param id the name/id of the recording, or null for "default"
     *
     * @return Returns the UI view displaying the gif, or null if there is nothing to show
     */
    @Keep
    @Nullable
    public static GifImageView renderPreviewOfGif(@Nullable String id) {
        // Recording is paused before the preview is built, so the frame list stops changing while
        // it is read.
        pauseRecording();
        long renderPreviewOfGifStart = System.nanoTime();
        try {
            PreviewData previewData = getPreviewDataForRecording(id);
            if (previewData != null) {
                String[] pathsToRenderedFrames = previewData.getFramePaths();

                int lastFrameDelayMs = previewData.getLastFrameDelayMs();
                int playbackFrameRate = previewData.getPlaybackFrameRate();

                GifImageView imageView = new GifImageView(instance.appContext);
                // Every frame is shown for one playback interval, except the last one.
                for (int i = 0; i < pathsToRenderedFrames.length; i++) {
                    // Every frame but the last is shown for 1000 / playbackFrameRate ms in integer
                    // division, so a playback rate of 12 gives 83 ms per frame. The last frame
                    // keeps its own delay instead. A playback rate of 0 throws
                    // ArithmeticException, which the catch below turns into a null return.
                    int frameDelay = (i == pathsToRenderedFrames.length - 1) ? lastFrameDelayMs : 1000 / playbackFrameRate;
                    imageView.addFrame(new File(pathsToRenderedFrames[i]), frameDelay);
                }

                Diagnostics.logTiming("renderPreviewOfGif", renderPreviewOfGifStart);
                return imageView;
            }

        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
        return null;
    }

    /**
     * @param id  the name/id of the recording, or null for "default"
     *
     * @return The amount of currently recorded frames
     */
    @Keep
    public static int getNumberOfFrames(@Nullable String id) {
        // A null id means the "default" recording, the same as in the preview methods.
        if (id == null) {
            id = "default";
        }
        return instance.recorder.getNumberOfFrames(id);
    }

    /**
     * @param id  the name/id of the recording, or null for "default"
     *
     * @return The frame rate of a specific recording
     */
    @Keep
    public static int getFrameRate(@Nullable String id) {
        if (id == null) {
            id = "default";
        }
        return instance.recorder.getFrameRate(id);
    }


    /**
     * Returns the paths to the frames of a recording together with its timing. If the recording
     * has a last frame overlay, the last frame is replaced by a copy with the overlay drawn on it.
     *
     * @param id the name/id of the recording, or null for "default"
     *
     * @return  Returns PreviewData object containing paths to the recorded frames and delay values,
     *          null if the SDK is not started or the recording has no frames,
     *          or empty preview data on error.
     */
    @Keep
    @Nullable
    public static PreviewData getPreviewDataForRecording(@Nullable String id) {
        long startTime = System.nanoTime();
        try {
             // Returns null before start(). On an exception it returns empty data with a delay of
             // 10 and a rate of 1000, so callers can tell an error apart from "no frames".
             if (currentInstance() != null) {
                if (id == null) {
                    id = "default";
                }
                GifRecording recording = instance.recorder.getRecording(new RecordingConfig().id(id));
                List<File> files = recording.getFrames();
                if (files == null || files.size() == 0) {
                    return null;
                }
                String[] paths = new String[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    paths[i] = files.get(i).getAbsolutePath();
                }

                // Only the path of the last frame is swapped for a copy with the overlay drawn on
                // it. The recorded file itself is left untouched.
                if (recording.hasLastFrameOverlay()) {
                    Bitmap decodedFrame = BitmapFactory.decodeFile(files.get(files.size() - 1).getPath(), null);
                    Bitmap lastFrame = LastFrameOverlay.draw(currentInstance().appContext, recording, decodedFrame);
                    File newFile = recording.saveLastFrame(instance.appContext, lastFrame);
                    paths[files.size() - 1] = newFile.getAbsolutePath();
                }
                PreviewData previewData = new PreviewData(paths, recording.getFrameDelay(), recording.getFrameRate());
                // Building a preview also sends a preview event, so each call reports one.
                instance.eventSender.send(PreviewEvent.forSession(instance.sessionManager.getSession()));
                Diagnostics.logTiming("getPreviewDataForRecording", startTime);
                return previewData;
            }
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
            return new PreviewData(new String[0], 10, 1000);
        }
        return null;
    }

    /**
     * @return Returns the maximum amount of recorded frames that is
     *         stored for one recording.
     */
    @Keep
    public static int getMaxFrames() {
        return RecordingConfig.getDefaultMaxFrames();
    }

    /**
     * Set the maximum amount of recorded frames that will be stored for one recording.
     *
     * @param maxFrames The maximum number of frames to keep
     */
    @Keep
    public static void setMaxFrames(int maxFrames) {
        RecordingConfig.setDefaultMaxFrames(maxFrames);
    }

    /**
     * Get the framerate that will be used for new recordings. This is the framerate at which
     * frames are picked for the recording during play time.
     * @return The framerate (frames per second).
     */
    @Keep
    public static int getFrameRate() {
        return RecordingConfig.getDefaultFrameRate();
    }


    /**
     * Set the framerate that will be used for new recordings. This is the framerate at which
     * frames are picked for the recording during play time.
     *
     * @param frameRate The new framerate (frames per second)
     */
    @Keep
    public static void setFrameRate(int frameRate) {
        RecordingConfig.setDefaultFrameRate(frameRate);
    }

    /**
     * Get the playback framerate that will be used for new recordings. This is the framerate at
     * which the GIFs are played. See getFrameRate() above to get the sampling rate.
     * @return The framerate (frames per second).
     */
    @Keep
    public static int getPlaybackFrameRate() {
        return RecordingConfig.getDefaultPlaybackFrameRate();
    }


    /**
     * Set the playback framerate that will be used for new recordings. This is the framerate at
     * which the GIFs are played. See setFrameRate() above to set the sampling rate.
     *
     * @param frameRate The new framerate (frames per second)
     */
    @Keep
    public static void setPlaybackFrameRate(int frameRate) {
        RecordingConfig.setDefaultPlaybackFrameRate(frameRate);
    }

    /**
     * Get the delay (in ms) set for last frame in recording. See
     * {@link #setLastFrameDelay(int)} for more description.
     *
     * @return the current lastFrameDelay for new recordings.
     */
    @Keep
    public static int getLastFrameDelay() {
        return RecordingConfig.getDefaultLastFrameDelay();
    }


    /**
     * Set the delay (in ms) to assign to the last frame in a GIF.
     *
     * @param lastFrameDelay the delay (>= 0) to assign to the last frame of recordings, in ms.
     */
    @Keep
    public static void setLastFrameDelay(@IntRange(from = 0) int lastFrameDelay) {
        RecordingConfig.setDefaultLastFrameDelay(lastFrameDelay);
    }

    /**
     * Set the drawable resource id for the overlay image drawn on the last frame in the recording.
     *
     * @param drawableResId  the resource id of a drawable.
     */
    @Keep
    public static void setLastFrameOverlay(@DrawableRes int drawableResId) {
        RecordingConfig.setDefaultLastFrameOverlay(drawableResId);
    }

    /**
     * Set the path of the overlay image drawn on the last frame of the recording.
     *
     * @param lastFramePath  the path to the overlay image
     */
    @Keep
    public static void setLastFrameOverlay(@Nullable String lastFramePath) {
        RecordingConfig.setDefaultLastFrameOverlay(lastFramePath);
    }
    /**
     * Gets the location in the recording from which the still image is taken, where 0 is the
     * beginning and 1 is the end of the recording.
     *
     * @return the value (0.0 ~ 1.0) for still frames
     */
    @Keep
    public static double getPeakLocation() {
        return RecordingConfig.getDefaultPeakLocation();
    }

    /**
     * Sets the location in the recording from which the still image is taken, where 0 is the
     * beginning and 1 is the end of the recording.
     *
     * @param peakLocation the value (0.0 ~ 1.0) for still frames
     */
    @Keep
    public static void setPeakLocation(@FloatRange(from = 0.0f, to = 1.0f) double peakLocation) {
        RecordingConfig.setDefaultPeakLocation(peakLocation);
    }

    /**
     * Set whether completed recordings are kept.
     *
     * @param shouldKeepCompletedRecordings Set to true to keep completed recordings.
     */
    @Keep
    public static void setKeepCompletedRecordings(boolean shouldKeepCompletedRecordings) {
        Recorder.setKeepCompletedRecordings(shouldKeepCompletedRecordings);
    }

    /**
     * Capture a single frame of the view into the recording.
     *
     * @see #captureFrame(View, RecordingConfig)
     *
     * @param view the view to capture.
     */
    @Keep
    public static void captureFrame(@Nullable View view) {
        captureFrame(view, null);
    }

    /**
     * Capture a single frame of the view into the recording.
     *
     * @param view the view to capture.
     * @param config specific configuration for this recording, or null.
     */
    @Keep
    public static void captureFrame(
            @Nullable View view,
            @Nullable RecordingConfig config) {
        long startTime = System.nanoTime();
        try {
            instance.recorder.captureFrame(view, config);
            Diagnostics.logTiming("captureFrame", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }


    /**
     * Pause recording. Use stopRecording instead to stop it.
     */
    @Keep
    public static void pauseRecording() {
        long startTime = System.nanoTime();
        try {
            instance.recorder.pauseRecording();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                instance.shareManager.onRecordingPaused();
            }
            Diagnostics.logTiming("pauseRecording", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Delete a recording.
     *
     * @param id  the name/id of the recording to delete.
     */
    @Keep
    public static void deleteRecording(@Nullable String id) {
        long startTime = System.nanoTime();
        try {
            instance.recorder.deleteRecording(id);
            Diagnostics.logTiming("deleteRecording", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Retrieve the text that is used in shares.
     *
     * @return the current share text
     */
    @Keep
    @Nullable
    public static String getSharingText() {
        return ShareManager.getSharingText();
    }

    /**
     * Sets the text that is used in shares.
     *
     * @param text the text to be included in shares.
     */
    @Keep
    public static void setSharingText(@Nullable String text) {
        ShareManager.setSharingText(text);
    }

    /**
     * Set the color table that will be used for GIFs.
     *
     * @param colorTable instance of the color table to use.
     */
    @Keep
    public static void setGifColorTable(@NonNull GifColorTable colorTable) {
        GifConfig.colorTable = colorTable;
    }

    static void applyRecordingConfig(@NonNull ScreenCapture screenCapture) {
        RecordingConfig.setScreenCapture(screenCapture);
    }

    /**
     * Open the share dialog with the default configuration. To modify the configuration,
     * use the {@link #share(ShareConfig)} method.
     */
    @Keep
    public static void share() {
        share(null);
    }

    /**
     * Share the current recording with the given configuration.
     *
     * @param shareConfig the share configuration, or null for the default
     */
    @Keep
    public static void share(@Nullable ShareConfig shareConfig) {
        shareInternal(shareConfig, null);
    }

    /**
     * Pause recording and share the current recording with the given configuration.
     *
     * @param shareConfig the share configuration, or null for the default
     * @param extras      extra data attached to the share
     */
    static void shareInternal(@Nullable ShareConfig shareConfig, @Nullable Bundle extras) {
        long startTime = System.nanoTime();
        try {
            // Recording is paused before sharing so that the shared frames do not change while the
            // share is built.
            instance.recorder.pauseRecording();
            instance.shareManager.share(shareConfig, instance.getSharingUrlPath(), extras);
            Diagnostics.logTiming("share", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Open the Messenger share dialog with the default configuration. To modify the share config,
     * use the {@link #shareToMessenger(ShareConfig)} method.
     */
    @Keep
    public static void shareToMessenger() {
        shareToMessenger(null);
    }

    /**
     * Open the Twitter share dialog with the default configuration. To modify the share config,
     * use the {@link #shareToTwitter(ShareConfig)} method.
     */
    @Keep
    public static void shareToTwitter() {
        shareToTwitter(null);
    }

    /**
     * Open the Messages share dialog with the default configuration. To modify the share config,
     * use the {@link #shareToMessages(ShareConfig)} method.
     */
    @Keep
    public static void shareToMessages() {
        shareToMessages(null);
    }

    /**
     * Open the Mail share dialog with the default configuration. To modify the share config,
     * use the {@link #shareToMail(ShareConfig)} method.
     */
    @Keep
    public static void shareToMail() {
        shareToMail(null);
    }

    /**
     * Share the current recording to Messenger with the given configuration.
     *
     * @param shareConfig the share configuration, or null for the default
     */
    @Keep
    public static void shareToMessenger(@Nullable ShareConfig shareConfig) {
        long startTime = System.nanoTime();
        try {
            instance.shareManager.shareToMessenger(shareConfig, instance.getSharingUrlPath());
            Diagnostics.logTiming("shareMessenger",  startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }


    /**
     * Share the current recording to Twitter with the given configuration.
     *
     * @param shareConfig the share configuration, or null for the default
     */
    @Keep
    public static void shareToTwitter(@Nullable ShareConfig shareConfig) {
        long startTime = System.nanoTime();
        try {
            instance.shareManager.shareToTwitter(shareConfig, instance.getSharingUrlPath());
            Diagnostics.logTiming("shareTwitter", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Share the current recording to Messages with the given configuration.
     *
     * @param shareConfig the share configuration, or null for the default
     */
    @Keep
    public static void shareToMessages(@Nullable ShareConfig shareConfig) {
        long startTime = System.nanoTime();
        try {
            instance.shareManager.shareToMessages(shareConfig, instance.getSharingUrlPath());
            Diagnostics.logTiming("shareMessage", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Share the current recording to Mail with the given configuration.
     *
     * @param shareConfig the share configuration, or null for the default
     */
    @Keep
    public static void shareToMail(@Nullable ShareConfig shareConfig) {
        long startTime = System.nanoTime();
        try {
            instance.shareManager.shareToMail(shareConfig, instance.getSharingUrlPath());
            Diagnostics.logTiming("shareMail", startTime);
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Get all shares.
     *
     * @param callback callback called with the shares
     *
     * @return the shares, or an empty list on error.
     */
    @Keep
    @NonNull
    public static List<Share> getShares(@Nullable ShareCallback callback) {
        return getShares(callback, null);
    }

    /**
     * Get shares matching your request.
     *
     * @param callback callback called with the shares
     *
     * @param filter choose which shares you're interested in
     *
     * @return the shares, or an empty list on error.
     */
    @Keep
    @NonNull
    public static List<Share> getShares(
            @Nullable ShareCallback callback, @Nullable ShareFilter filter) {
        long startTime = System.nanoTime();
        try {
            List<Share> shares = instance.shareManager.getShares(callback, filter);
            Diagnostics.logTiming("getShares", startTime);
            return shares;
        } catch (RuntimeException e) {
            Diagnostics.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Removes the shares matching the filter.
     */
    @Keep
    public static void deleteShares(@NonNull ShareFilter shareFilter) {
        long startTime = System.nanoTime();
       try {
           instance.shareManager.deleteShares(shareFilter);
           Diagnostics.logTiming("deleteShares",  startTime);
       } catch (RuntimeException e) {
           Diagnostics.logException(e);
       }
    }

    /**
     * Sets the ShareListener to be notified when the user performs a share.
     *
     * @param listener the listener to be notified.
     */
    @Keep
    public static void setShareListener(@Nullable ShareListener listener) {
        // This is a no-op until the constructor has created the registry, so a listener set before
        // start() is dropped.
        ShareListenerRegistry registry = ShareListenerRegistry.getInstance();
        if (registry != null) {
            registry.setListener(listener);
        }
    }

    /**
     * Sets the listener that receives the user's referral link once the server sends it.
     *
     * @param listener the listener to be notified.
     */
    @Keep
    public static void setOnUserIdReceivedListener(@Nullable OnUserIdReceivedListener listener) {
        // As with setShareListener, a listener set before start() is dropped.
        if (instance != null) {
            instance.userIdListener = listener;
        }
    }

    @Nullable
    String getSharingUrlPath() {
        // A path stored from the server takes precedence over the one parsed from the appId.
        return preferences.getString("garlador-sharing-URL-path", sharingUrlPath);
    }


    /**
     * A null value passed here is stored as well.
     */
    void setSharingUrlPath(@Nullable String sharingUrlPath) {
        preferences.edit()
                .putString("garlador-sharing-URL-path", sharingUrlPath)
                .apply();
    }

    /**
     * Reset the identity of this device when the SDK is started next.
     */
    @Keep
    public static void resetIdentity() {
        // The flag only takes effect when the instance is constructed, so it has no effect on an
        // SDK that is already started.
        identityReset = true;
    }

    /**
     * The new-session flag is consumed here, so only the first link event after a reset is marked
     * as a new session.
     */
    private void processDeepLink(@Nullable Uri uri, boolean forceSend) {
        AnalyticsEvent event = LinkEventFactory.create(sessionManager.getSession(), uri);
        if (sessionManager.isNewSession()) {
            sessionManager.clearNewSession();
            event.properties.newSession = true;
        }
        // Without a forced send, only the first link of a session is reported.
        if (forceSend || !linkSent) {
            eventSender.send(event);
        }
        linkSent = true;
    }


    static void postEvent(@NonNull AnalyticsEvent event) {
        instance.eventSender.send(event);
    }

    @Nullable
    static SessionManager getSessionManager() {
        return instance.sessionManager;
    }

    @Override
    public void onSharingUrlPathChanged(@Nullable String updatedPath) {
        setSharingUrlPath(updatedPath);
    }

    @Override
    public void onEventsReceived(@NonNull List<Event> events) {
        if (eventsListener != null) {
            eventsListener.onEventsReceived(events);
        }
    }

    @Override
    public void onReferralLinkReceived(@NonNull String link) {
        referralStore.setReferralLink(link);

        preferences.edit()
            .putString("garlador-referral-link", link)
            .apply();

        // The listener is called once and then dropped, so later link updates do not notify it
        // again.
        if (userIdListener != null) {
            userIdListener.onUserIdReceived(link);
            userIdListener = null;
        }
    }

    @Override
    public void onSessionReset() {
        // The reset event is sent and flushed before the session is reset, so it still carries the
        // old session's data.
        eventSender.send(SessionResetEvent.forSession(sessionManager.getSession()));
        eventSender.flush();
        sessionManager.reset();
        linkSent = false;
        recorder.pauseRecording();
        // The API cache and the share cache are deleted on the executors of their owners, which
        // orders the deletion after work already queued there.
        apiClient.execute(new Runnable() {
            @Override
            public void run() {
                Util.deleteRecursively(Util.getApiCacheDir(appContext));
            }
        });
        shareManager.execute(new Runnable() {
            @Override
            public void run() {
                Util.deleteRecursively(Util.getShareCacheDir(appContext));
            }
        });
        // The current clock offset is persisted so the next construction restores it.
        preferences.edit()
                .putLong("garlador-local-time-offset", Clock.getLocalTimeOffset())
                .apply();
    }

    @Override
    public void onLinkRefresh() {
        // Passing false with a null URI sends a link event only if none was sent since the last
        // reset.
        processDeepLink(null, false);
    }

    @Override
    public void onCleanupRequested() {
        recorder.pauseRecording();
    }

    @Keep
    public static void setCaptureMethod(CaptureMethod captureMethod) {
        // A null captureMethod throws NullPointerException from the switch, and this method has no
        // catch.
        switch (captureMethod) {
            case OPENGL:
                applyRecordingConfig(new OpenGLScreenCapture());
                break;
            case VIEW:
                applyRecordingConfig(new ViewScreenCapture());
                break;
            default:
                break;
        }
    }

    @Nullable
    static Garlador currentInstance() {
        return instance;
    }

    @Keep
    public static void setDebug(boolean debug) {
        Diagnostics.setDebug(debug);
    }

    @Keep
    public static void submitDebugData(@Nullable String data) {
        Diagnostics.submitDebugData(data);
    }

    @Keep
    public static void initCapture(int width, int height, @NonNull String dirName) {
        JNI.native_initCapture(width, height, dirName);
    }

    @Keep
    public static void initRenderThread() {
        JNI.native_initRenderThread();
    }

    @Keep
    public static void notifyRenderComplete() {
        JNI.native_notifyRenderComplete();
    }

    /**
     * API 22 is the first level with a chooser callback for the selected share target, which the
     * receiver above depends on.
     */
    private static final boolean SHARE_API_LEVEL_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
}
