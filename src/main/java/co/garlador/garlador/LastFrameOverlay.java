/*
 * Builds a last frame with the recording's overlay drawn on top, for a drawable resource or an
 * image file, leaving the given frame unchanged.
 */
package co.garlador.garlador;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Draws a recording's overlay image over its last frame.
 */
final class LastFrameOverlay {
    private LastFrameOverlay() {
    }

    /**
     * @return a copy of the frame with the overlay (a drawable or an image file) drawn over it.
     */
    @NonNull
    static Bitmap draw(@NonNull Context context, @NonNull GifRecording recording, @NonNull Bitmap frame) {
        RecordingConfig config = recording.getConfig();
        // A nonzero resource id wins over the path; the path is used only when no resource is set.
        Drawable overlay = config.lastFrameOverlayRes != 0
                ? context.getResources().getDrawable(config.lastFrameOverlayRes, context.getTheme())
                : Drawable.createFromPath(config.lastFrameOverlayPath);
        // A mutable ARGB copy, since a Canvas can only draw into a mutable bitmap and the caller's
        // frame must stay as is.
        Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, true);
        // When the overlay cannot be loaded, the plain copy is returned.
        if (overlay != null) {
            // The overlay is stretched to the whole frame, whatever its own size.
            overlay.setBounds(0, 0, copy.getWidth(), copy.getHeight());
            overlay.draw(new Canvas(copy));
        }
        return copy;
    }
}
