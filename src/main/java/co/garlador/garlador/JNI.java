/*
 * Holds the render-side state of OpenGL capture as static fields shared by all threads.
 * native_initCapture sets the frame size and output file, and native_initRenderThread records
 * which thread renders. requestCapture only raises a flag. The next native_notifyRenderComplete on
 * the render thread reads the framebuffer, flips it upright, converts it to ARGB and writes a PNG
 * through a temporary file. A capture needs both init calls first; before them, notifications do
 * nothing.
 */
package co.garlador.garlador;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The renderer's side of the OpenGL capture, called on the game's render thread. When a capture
 * is due, the frame just rendered is read into &lt;dir&gt;/frame.png.
 */
final class JNI {
    /**
     * Frame size in pixels as given to native_initCapture; it sets the readback buffer size.
     */
    private static int width;
    private static int height;
    @Nullable
    private static File frameFile;
    /**
     * Only this thread may read pixels, since glReadPixels needs the thread whose GL context is
     * current.
     */
    @Nullable
    private static volatile Thread renderThread;
    /**
     * Volatile because requestCapture sets it on a thread other than the render thread that clears
     * it.
     */
    private static volatile boolean captureDue;

    private JNI() {
    }

    static synchronized void native_initCapture(int w, int h, @NonNull String dirName) {
        width = w;
        height = h;
        frameFile = new File(dirName, "frame.png");
    }

    static void native_initRenderThread() {
        renderThread = Thread.currentThread();
    }

    /**
     * Reads the rendered frame when a capture is due; does nothing off the render thread.
     */
    static synchronized void native_notifyRenderComplete() {
        // Keeps the flag set when called off the render thread, so the request waits for the next
        // render notification.
        if (!captureDue || frameFile == null || Thread.currentThread() != renderThread) {
            return;
        }
        // Cleared before reading, so one request produces one read even if the write then fails.
        captureDue = false;
        // Four bytes per pixel, in R, G, B, A order as GL_RGBA with unsigned bytes returns them.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // OpenGL's rows start at the bottom.
            int row = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                // Repacks each RGBA pixel as an ARGB int: alpha into the top byte, then red, green
                // and blue.
                pixels[row + x] = (buffer.get(i + 3) & 0xFF) << 24 | (buffer.get(i) & 0xFF) << 16
                        | (buffer.get(i + 1) & 0xFF) << 8 | (buffer.get(i + 2) & 0xFF);
            }
        }
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        frameFile.getParentFile().mkdirs();
        // Written to a side file and then renamed, so a reader decoding frame.png sees either the
        // old or the new frame.
        File written = new File(frameFile.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(written)) {
            // The compress result is ignored; only an IO error stops the rename.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Diagnostics.logException(e);
            return;
        }
        written.renameTo(frameFile);
    }

    static void requestCapture() {
        captureDue = true;
    }

    @Nullable
    static synchronized File getFrameFile() {
        return frameFile;
    }
}
