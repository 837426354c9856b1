/*
 * Shows recorded frames as a looping AnimationDrawable; each addFrame decodes a frame file into a
 * bitmap and appends it with its delay.
 */
package co.garlador.garlador;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.io.File;

/**
 * A view that plays the frames of a recording.
 */
@Keep
public final class GifImageView extends ImageView {
    private final AnimationDrawable animation = new AnimationDrawable();

    public GifImageView(@NonNull Context context) {
        super(context);
        animation.setOneShot(false);
        setImageDrawable(animation);
    }

    void addFrame(@NonNull File file, int delayMs) {
        animation.addFrame(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath())), delayMs);
        // Restarting after every addition keeps the animation running as frames arrive, including
        // after the first one.
        animation.start();
    }
}
