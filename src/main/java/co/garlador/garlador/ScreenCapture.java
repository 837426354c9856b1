package co.garlador.garlador;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Takes the picture of one frame.
 */
interface ScreenCapture {
    /**
     * @return the frame, or null when there is none to take.
     */
    @Nullable
    Bitmap capture(@NonNull View view);
}
