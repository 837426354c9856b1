/*
 * Holds one recording's settings, each copied at construction from static defaults that the SDK's
 * setters change. Since the copied fields are final, changing a default affects only configs made
 * afterwards. Only the id can be set on an instance.
 */
package co.garlador.garlador;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The settings of one recording. A new config copies the defaults, which Garlador's setters
 * change.
 */
@Keep
public final class RecordingConfig {
    /**
     * Static defaults are shared by the whole process and read when each config is made.
     */
    private static int defaultMaxFrames = 100;
    private static int defaultFrameRate = 10;
    private static int defaultPlaybackFrameRate = 10;
    private static int defaultLastFrameDelay = 1000;
    @DrawableRes
    private static int defaultLastFrameOverlayRes;
    @Nullable
    private static String defaultLastFrameOverlayPath;
    /**
     * Fraction of the frame list where the still frame is taken; 0.5 is the middle.
     */
    private static double defaultPeakLocation = 0.5;
    @NonNull
    private static ScreenCapture screenCapture = new ViewScreenCapture();

    /**
     * The key under which Recorder keeps the recording and the name of its folder.
     */
    String id = "default";
    /**
     * Copied from the defaults as this config is made, so later default changes leave it as it
     * was.
     */
    final int maxFrames = defaultMaxFrames;
    final int frameRate = defaultFrameRate;
    final int playbackFrameRate = defaultPlaybackFrameRate;
    final int lastFrameDelay = defaultLastFrameDelay;
    @DrawableRes
    final int lastFrameOverlayRes = defaultLastFrameOverlayRes;
    @Nullable
    final String lastFrameOverlayPath = defaultLastFrameOverlayPath;
    final double peakLocation = defaultPeakLocation;
    @NonNull
    final ScreenCapture capture = screenCapture;

    /**
     * Sets the name/id of the recording, "default" unless set.
     */
    @NonNull
    public RecordingConfig id(@Nullable String id) {
        // Null maps to "default", matching the field's starting value.
        this.id = id == null ? "default" : id;
        return this;
    }

    static int getDefaultMaxFrames() {
        return defaultMaxFrames;
    }

    static void setDefaultMaxFrames(int maxFrames) {
        defaultMaxFrames = maxFrames;
    }

    static int getDefaultFrameRate() {
        return defaultFrameRate;
    }

    static void setDefaultFrameRate(int frameRate) {
        defaultFrameRate = frameRate;
    }

    static int getDefaultPlaybackFrameRate() {
        return defaultPlaybackFrameRate;
    }

    static void setDefaultPlaybackFrameRate(int frameRate) {
        defaultPlaybackFrameRate = frameRate;
    }

    static int getDefaultLastFrameDelay() {
        return defaultLastFrameDelay;
    }

    static void setDefaultLastFrameDelay(int lastFrameDelay) {
        defaultLastFrameDelay = lastFrameDelay;
    }

    /**
     * Setting a resource clears the path, so only one overlay source is active at a time.
     */
    static void setDefaultLastFrameOverlay(@DrawableRes int drawableResId) {
        defaultLastFrameOverlayRes = drawableResId;
        defaultLastFrameOverlayPath = null;
    }

    /**
     * Setting a path clears the resource id; 0 means no resource.
     */
    static void setDefaultLastFrameOverlay(@Nullable String path) {
        defaultLastFrameOverlayPath = path;
        defaultLastFrameOverlayRes = 0;
    }

    static double getDefaultPeakLocation() {
        return defaultPeakLocation;
    }

    static void setDefaultPeakLocation(double peakLocation) {
        defaultPeakLocation = peakLocation;
    }

    static void setScreenCapture(@NonNull ScreenCapture capture) {
        screenCapture = capture;
    }
}
