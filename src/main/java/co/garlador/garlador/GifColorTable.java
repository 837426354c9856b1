/*
 * Validates and copies a list of RGB colours for GIF palettes, keeping between 1 and 256 entries,
 * the most a GIF colour table can hold.
 */
package co.garlador.garlador;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * The colours that GIFs made by the SDK are drawn with.
 */
@Keep
public final class GifColorTable {

    private final int[] colors;

    /**
     * Creates a colour table.
     *
     * @param rgb the colours as 0xRRGGBB values (alpha is ignored), at least 1 and at most 256.
     * @throws IllegalArgumentException if no colours or more than 256 colours are given.
     */
    public GifColorTable(@NonNull int... rgb) {
        if (rgb == null || rgb.length == 0) {
            throw new IllegalArgumentException("A color table needs at least one color");
        }
        if (rgb.length > 256) {
            throw new IllegalArgumentException("A color table holds at most 256 colors, got " + rgb.length);
        }
        colors = new int[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            // Clears the alpha byte, so 0xFF3399FF is stored as 0x3399FF; copying also keeps later
            // changes to the caller's array out of the table.
            colors[i] = rgb[i] & 0xFFFFFF;
        }
    }

    /**
     * Returns the colours as 0xRRGGBB values. The array is the table's own and must not be changed.
     */
    @NonNull
    int[] getColors() {
        return colors;
    }
}
