/*
 * Keeps one GifRecording per id and drives capture loops on the main looper. startRecording pauses
 * any loop, makes the recording current, clears it if completed (unless completed recordings are
 * kept) and posts a task that captures and reposts itself at the capture rate. pauseRecording
 * removes that task; stopRecording also marks the current recording completed, so the next start
 * begins fresh. Recording lookups, current and captureTask are guarded by the instance lock, while
 * captures add frames through the recording's own lock. Score changes go to the event queue with
 * the frame count at that moment.
 */
package co.garlador.garlador;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Records views into {@link GifRecording}s, by id, capturing on the main looper.
 */
final class Recorder {
    /**
     * Static, so the setting holds for every Recorder.
     */
    private static volatile boolean keepCompletedRecordings;

    private final Context context;
    private final EventQueue eventQueue;
    /**
     * Captures run on the main looper, where views may be drawn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Recordings created here stay loaded until deleted, so each id keeps one object and its
     * frames.
     */
    private final Map<String, GifRecording> recordings = new HashMap<>();
    @Nullable
    private GifRecording current;
    @Nullable
    private Runnable captureTask;

    Recorder(@NonNull Context context, @NonNull EventQueue eventQueue) {
        this.context = context;
        this.eventQueue = eventQueue;
    }

    static void setKeepCompletedRecordings(boolean keep) {
        keepCompletedRecordings = keep;
    }

    /**
     * @return the recording of the config's id, made with the config when there is none yet.
     */
    @NonNull
    synchronized GifRecording getRecording(@NonNull RecordingConfig config) {
        // The first config seen for an id is kept; later configs with the same id do not change
        // the recording's settings.
        GifRecording recording = recordings.get(config.id);
        if (recording == null) {
            recording = new GifRecording(recordingDir(config.id), config);
            recordings.put(config.id, recording);
        }
        return recording;
    }

    /**
     * Captures the view every 1000 / frame rate ms until paused. A completed recording is
     * cleared first, unless completed recordings are kept.
     */
    synchronized void startRecording(@Nullable final View view, @Nullable RecordingConfig config) {
        // Stops any running loop first, so only one capture loop is ever posted.
        pauseRecording();
        // No config means a default one, with id "default".
        final GifRecording recording = getRecording(config != null ? config : new RecordingConfig());
        if (recording.isCompleted() && !keepCompletedRecordings) {
            recording.clear();
        }
        recording.setCompleted(false);
        current = recording;
        // Without a view the recording becomes current but nothing is captured.
        if (view == null) {
            return;
        }
        captureTask = new Runnable() {
            @Override
            public void run() {
                capture(view, recording);
                // Reposts itself after the capture interval; 10 frames per second gives 1000 / 10
                // = 100 ms, and 30 gives 33 ms by integer division.
                handler.postDelayed(this, 1000 / recording.getCaptureFrameRate());
            }
        };
        handler.post(captureTask);
    }

    /**
     * @return the recording last started, or null.
     */
    @Nullable
    synchronized GifRecording getCurrentRecording() {
        return current;
    }

    /**
     * Frames and the current recording stay; a later start with the same id goes on adding frames.
     */
    synchronized void pauseRecording() {
        if (captureTask != null) {
            handler.removeCallbacks(captureTask);
            captureTask = null;
        }
    }

    /**
     * Marking it completed makes the next start of this id clear its frames, unless completed
     * recordings are kept.
     */
    synchronized void stopRecording() {
        pauseRecording();
        if (current != null) {
            current.setCompleted(true);
        }
    }

    /**
     * One capture on the caller's thread, outside the loop, into the recording of the config's id.
     */
    void captureFrame(@Nullable View view, @Nullable RecordingConfig config) {
        if (view != null) {
            capture(view, getRecording(config != null ? config : new RecordingConfig()));
        }
    }

    synchronized void deleteRecording(@Nullable String id) {
        // Goes through RecordingConfig so a null id maps to "default", as elsewhere.
        RecordingConfig config = new RecordingConfig().id(id);
        GifRecording recording = recordings.remove(config.id);
        // The loop is stopped only when the deleted recording is the one being captured.
        if (recording != null && recording == current) {
            pauseRecording();
            current = null;
        }
        // The folder is deleted even when the recording was never loaded in this process.
        Util.deleteRecursively(recordingDir(config.id));
    }

    @NonNull
    private File recordingDir(@NonNull String id) {
        // All recordings live in app-private storage, one subfolder each.
        return new File(context.getFilesDir(), "garlador-recordings/" + id);
    }

    /**
     * Queues the score change, with the frame it happened at, for the next share.
     */
    synchronized void registerScoreChange(int score) {
        // With no recording started, the score is tied to the default recording, made if needed.
        GifRecording recording = current != null ? current : getRecording(new RecordingConfig());
        try {
            eventQueue.add(new JSONObject()
                    .put("score", score)
                    .put("recording", recording.getId())
                    .put("frame", recording.getFrames().size())
                    .put("time", Clock.now()));
        } catch (JSONException e) {
            Diagnostics.logException(e);
        }
    }

    /**
     * Loads, or creates with default settings, a recording for the id just to count its frames.
     */
    int getNumberOfFrames(@NonNull String id) {
        return getRecording(new RecordingConfig().id(id)).getFrames().size();
    }

    int getFrameRate(@NonNull String id) {
        return getRecording(new RecordingConfig().id(id)).getCaptureFrameRate();
    }

    private static void capture(@NonNull View view, @NonNull GifRecording recording) {
        // The capture method comes from the config, view drawing or OpenGL readback.
        Bitmap frame = recording.getConfig().capture.capture(view);
        if (frame != null) {
            recording.addFrame(frame);
        }
    }
}
