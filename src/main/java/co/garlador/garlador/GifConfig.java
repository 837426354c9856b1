/*
 * Holds the colour table that new GIFs use, built by default from six levels per channel.
 */
package co.garlador.garlador;

import android.support.annotation.NonNull;

/**
 * Settings for the GIFs that the SDK makes.
 */
final class GifConfig {

    /**
     * The colour table of new GIFs, set by {@link Garlador#setGifColorTable(GifColorTable)}.
     * Defaults to the 216 web-safe colours.
     */
    @NonNull
    static GifColorTable colorTable = webSafeColors();

    private GifConfig() {
    }

    @NonNull
    private static GifColorTable webSafeColors() {
        int[] rgb = new int[216];
        int i = 0;
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 6; g++) {
                for (int b = 0; b < 6; b++) {
                    // Each channel takes 0, 0x33, 0x66, 0x99, 0xCC or 0xFF, with red varying
                    // slowest: r=1, g=0, b=2 lands at index 38 as 0x330066.
                    rgb[i++] = (r * 0x33) << 16 | (g * 0x33) << 8 | b * 0x33;
                }
            }
        }
        return new GifColorTable(rgb);
    }
}
