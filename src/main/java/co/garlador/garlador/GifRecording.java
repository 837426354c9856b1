/*
 * Keeps one recording's frames as numbered PNG files in its own folder, the frame list mirroring
 * those files in capture order. The constructor rebuilds the list from files already on disk and
 * picks the next frame number after the highest one found. addFrame writes a file, appends it and
 * deletes the oldest beyond the config's maximum, while clear deletes them all. Both bump a
 * version counter that readers can compare to see a change. The frame list, version and completed
 * flag are guarded by the instance lock; the config is only read.
 */
package co.garlador.garlador;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One recording: its frames as PNG files, named in capture order, in its own folder.
 */
final class GifRecording {
    /**
     * Folder of this recording alone; it may not exist until the first frame is written.
     */
    private final File dir;
    private final RecordingConfig config;
    /**
     * Frame files oldest first; the first entry is the one dropped when the maximum is passed.
     */
    private final List<File> frames = new ArrayList<>();
    /**
     * Number for the next frame's file name; it only grows, so a new file never reuses the name of
     * a dropped one.
     */
    private int nextFrame;
    /**
     * Incremented on every add or clear, so two equal reads mean the frames did not change in
     * between.
     */
    private int version;
    private boolean completed;

    /**
     * Zero-padded names sort by name in capture order, so sorting the listing restores the order.
     * A missing folder lists as null and leaves the recording empty, starting at frame 0.
     */
    GifRecording(@NonNull File dir, @NonNull RecordingConfig config) {
        this.dir = dir;
        this.config = config;
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().startsWith("frame-")) {
                    frames.add(file);
                }
            }
            // Digits of the last name give its number: "frame-00000041.png" keeps "00000041",
            // which is 41, so the next frame is 42.
            nextFrame = frames.size() == 0 ? 0
                    : Integer.parseInt(frames.get(frames.size() - 1).getName().replaceAll("\\D", "")) + 1;
        }
    }

    @NonNull
    String getId() {
        return config.id;
    }

    @NonNull
    RecordingConfig getConfig() {
        return config;
    }

    /**
     * Adds a frame; the oldest are dropped beyond the recording's maximum.
     */
    synchronized void addFrame(@NonNull Bitmap frame) {
        // Recreates the folder on each add, so a folder deleted since the last add is made again.
        dir.mkdirs();
        // The number is taken before writing, so a failed write leaves a gap in the numbering and
        // is not retried.
        File file = new File(dir, String.format(Locale.ENGLISH, "frame-%08d.png", nextFrame++));
        if (!writePng(frame, file)) {
            return;
        }
        frames.add(file);
        // With a maximum of 100, the 101st frame deletes the oldest file and removes it from the
        // list.
        while (frames.size() > config.maxFrames) {
            frames.remove(0).delete();
        }
        version++;
    }

    @NonNull
    synchronized List<File> getFrames() {
        // A copy, so callers can iterate it while frames keep being added on another thread.
        return new ArrayList<>(frames);
    }

    /**
     * @return a number that changes whenever the frames change.
     */
    synchronized int getVersion() {
        return version;
    }

    /**
     * nextFrame is not reset, so numbering after a clear goes on from where it stopped.
     */
    synchronized void clear() {
        for (File frame : frames) {
            frame.delete();
        }
        frames.clear();
        version++;
    }

    synchronized boolean isCompleted() {
        return completed;
    }

    synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }

    boolean hasLastFrameOverlay() {
        return config.lastFrameOverlayRes != 0 || config.lastFrameOverlayPath != null;
    }

    /**
     * Saves the last frame with its overlay in a file of its own; the frames stay as they are.
     */
    @NonNull
    File saveLastFrame(@NonNull Context context, @NonNull Bitmap lastFrame) {
        // One file for each recording id in the cache folder, overwritten on each save; the frame
        // files are not touched.
        File file = new File(context.getCacheDir(), "garlador-last-frame-" + config.id + ".png");
        // A failed write is not reported; the returned file may be missing or stale.
        writePng(lastFrame, file);
        return file;
    }

    /**
     * @return the last frame's delay in ms.
     */
    int getFrameDelay() {
        return config.lastFrameDelay;
    }

    /**
     * @return the playback frame rate.
     */
    int getFrameRate() {
        return config.playbackFrameRate;
    }

    int getCaptureFrameRate() {
        return config.frameRate;
    }

    /**
     * @return the still frame, at the peak location of the recording, or null without frames.
     */
    @Nullable
    synchronized File getStillFrame() {
        // With peak location 0.5 and 11 frames, round(0.5 × 10) = 5 picks the sixth frame; with 10
        // frames, round(4.5) = 5.
        return frames.isEmpty() ? null : frames.get((int) Math.round(config.peakLocation * (frames.size() - 1)));
    }

    /**
     * Returns false when compress fails or the file cannot be opened or written; the IO error is
     * logged.
     */
    private static boolean writePng(@NonNull Bitmap bitmap, @NonNull File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Diagnostics.logException(e);
            return false;
        }
    }
}
