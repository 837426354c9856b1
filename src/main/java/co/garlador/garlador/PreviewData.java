/*
 * Carries what a preview shows: frame image paths in order, how long the last frame stays and the
 * playback rate. It is kept by name for callers outside the package.
 */
package co.garlador.garlador;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * What a preview of a recording shows: its frames and their timing.
 */
@Keep
public final class PreviewData {
    /**
     * Absolute or relative paths as given; order is playback order.
     */
    private final String[] framePaths;
    /**
     * Milliseconds the last frame stays on screen before playback ends or loops.
     */
    private final int lastFrameDelayMs;
    private final int playbackFrameRate;

    PreviewData(@NonNull String[] framePaths, int lastFrameDelayMs, int playbackFrameRate) {
        this.framePaths = framePaths;
        this.lastFrameDelayMs = lastFrameDelayMs;
        this.playbackFrameRate = playbackFrameRate;
    }

    /**
     * @return the paths of the frame images, in order.
     */
    @NonNull
    public String[] getFramePaths() {
        // The array is returned as held, without a copy, so changes by a caller are seen by every
        // later caller.
        return framePaths;
    }

    /**
     * @return how long the last frame is shown, in ms.
     */
    public int getLastFrameDelayMs() {
        return lastFrameDelayMs;
    }

    /**
     * @return the frames per second of the playback.
     */
    public int getPlaybackFrameRate() {
        return playbackFrameRate;
    }
}
