/*
 * Implements capture for OpenGL games by reading the file JNI writes, not the view.
 */
package co.garlador.garlador;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.File;

/**
 * Captures a frame from the game's OpenGL renderer: returns the latest frame that {@link JNI}
 * read, and asks it for the next one.
 */
final class OpenGLScreenCapture implements ScreenCapture {
    @Nullable
    @Override
    public Bitmap capture(@NonNull View view) {
        // The request is served at a later render, so each call returns the frame read for an
        // earlier request; the first calls give null until the file exists.
        JNI.requestCapture();
        File frame = JNI.getFrameFile();
        return frame == null || !frame.exists() ? null : BitmapFactory.decodeFile(frame.getPath());
    }
}
