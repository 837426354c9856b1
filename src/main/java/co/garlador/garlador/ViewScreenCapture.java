/*
 * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size. It gives
 * null while the view has no width or height, since a bitmap cannot be made with a zero side.
 */
package co.garlador.garlador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Captures a frame by drawing the view.
 */
final class ViewScreenCapture implements ScreenCapture {
    @Nullable
    @Override
    public Bitmap capture(@NonNull View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
