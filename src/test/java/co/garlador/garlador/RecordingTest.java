/*
 * Tests recording through the public Garlador calls and drives timed capture by advancing the
 * paused main looper's clock. It covers capture count and timing, clearing or keeping completed
 * recordings, limits and defaults for new recordings, and the last-frame overlay in previews. It
 * also covers OpenGL capture, which yields frames only after the render thread reports a finished
 * frame.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class RecordingTest extends GarladorTestBase {

    private static void idleFor(long ms) {
        // Runs every main-looper task due within ms, so frames scheduled by the recorder are
        // captured without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int pixel(String path) {
        return BitmapFactory.decodeFile(path).getPixel(1, 1);
    }

    @Test
    public void recordsUntilPausedAndClearsCompletedRecordingOnRestart() throws Exception {
        start(null);
        View view = coloredView(Color.RED);
        Garlador.startRecording(view);
        // At 10 frames per second a frame comes every 100 ms, at 0, 100, …, 900, so 950 ms gives
        // 10; after the pause, a further second adds none.
        idleFor(950);
        assertEquals(10, Garlador.getNumberOfFrames(null));
        Garlador.pauseRecording();
        idleFor(1000);
        assertEquals(10, Garlador.getNumberOfFrames("default"));
        assertEquals(Color.RED, pixel(Garlador.getPreviewDataForRecording(null).getFramePaths()[0]));

        Garlador.stopRecording();
        // The completed recording is cleared on restart, leaving only the frame taken at start.
        Garlador.startRecording(view);
        idleFor(0);
        assertEquals(1, Garlador.getNumberOfFrames(null));
        Garlador.stopRecording();
        Garlador.setKeepCompletedRecordings(true);
        Garlador.startRecording(view);
        idleFor(0);
        Garlador.pauseRecording();
        Garlador.captureFrame(view);
        // With completed recordings kept, the 1 old frame, 1 from the restart and 1 captured by
        // hand while paused make 3.
        assertEquals(3, Garlador.getNumberOfFrames(null));

        Garlador.deleteRecording(null);
        assertEquals(0, Garlador.getNumberOfFrames(null));
        assertFalse(new File(app.getFilesDir(), "garlador-recordings/default").exists());
    }

    @Test
    public void defaultsChangeNewRecordings() throws Exception {
        start(null);
        Garlador.setMaxFrames(3);
        Garlador.setFrameRate(5);
        Garlador.setPlaybackFrameRate(4);
        Garlador.setLastFrameDelay(700);
        Garlador.setLastFrameOverlay(android.R.color.black);
        Garlador.startRecording(coloredView(Color.RED), new RecordingConfig().id("level"));
        // At 5 frames per second frames come at 0, 200, …, 1000 ms and are numbered 0 to 5; with a
        // limit of 3 only frames 3 to 5 remain, so the first path is frame-00000003.
        idleFor(1000);
        Garlador.pauseRecording();
        assertEquals(3, Garlador.getNumberOfFrames("level"));
        assertEquals(5, Garlador.getFrameRate("level"));
        assertEquals(new File(app.getFilesDir(), "garlador-recordings/level/frame-00000003.png").getPath(),
                Garlador.getPreviewDataForRecording("level").getFramePaths()[0]);

        PreviewData preview = Garlador.getPreviewDataForRecording("level");
        assertEquals(700, preview.getLastFrameDelayMs());
        assertEquals(4, preview.getPlaybackFrameRate());
        // The preview's last frame shows the black overlay while the recorded frame-00000005 stays
        // red, so the overlay is not written into the recorded frame file.
        assertEquals(Color.BLACK, pixel(preview.getFramePaths()[2]));
        assertEquals(Color.RED, pixel(new File(app.getFilesDir(), "garlador-recordings/level/frame-00000005.png").getPath()));
    }

    @Test
    public void previewShowsFramesWithFileOverlayAndIsReported() throws Exception {
        start(null);
        File overlay = folder.newFile("overlay.png");
        Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(overlay)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Garlador.setLastFrameOverlay(overlay.getPath());
        // Null before any frame has been captured.
        assertNull(Garlador.getPreviewDataForRecording(null));
        Garlador.captureFrame(coloredView(Color.RED));
        Garlador.captureFrame(coloredView(Color.GREEN));

        String[] paths = Garlador.getPreviewDataForRecording(null).getFramePaths();
        assertEquals(Color.RED, pixel(paths[0]));
        assertEquals(Color.BLUE, pixel(paths[1]));
        waitFor(() -> !events("preview").isEmpty());

        AnimationDrawable animation = (AnimationDrawable) Garlador.renderPreviewOfGif().getDrawable();
        assertEquals(2, animation.getNumberOfFrames());
        // 100 ms is 1000 divided by the default playback rate of 10, and 1000 ms is the default
        // last-frame delay.
        assertEquals(100, animation.getDuration(0));
        assertEquals(1000, animation.getDuration(1));
    }

    @Test
    public void openGlCaptureTakesRenderedFrames() throws Exception {
        start(null);
        View view = coloredView(Color.RED);
        Garlador.setCaptureMethod(Garlador.CaptureMethod.OPENGL);
        Garlador.initCapture(8, 6, folder.newFolder("gl").getPath());
        Garlador.captureFrame(view);
        // In OpenGL mode nothing is captured until a render has completed.
        assertEquals(0, Garlador.getNumberOfFrames(null));
        Thread render = new Thread(() -> {
            Garlador.initRenderThread();
            Garlador.notifyRenderComplete();
        });
        render.start();
        render.join();
        Garlador.captureFrame(view);
        Bitmap frame = BitmapFactory.decodeFile(Garlador.getPreviewDataForRecording(null).getFramePaths()[0]);
        assertEquals(8, frame.getWidth());
        assertEquals(6, frame.getHeight());

        Garlador.setCaptureMethod(Garlador.CaptureMethod.VIEW);
        Garlador.captureFrame(view, new RecordingConfig().id("view"));
        // Back in view mode the frame comes from the 40-pixel-wide view, not at the 8 × 6 GL size.
        assertNotEquals(8, BitmapFactory.decodeFile(Garlador.getPreviewDataForRecording("view").getFramePaths()[0]).getWidth());
    }
}
