/*
 * Encodes Bitmaps into an animated GIF89a stream using one fixed palette. The first addFrame
 * writes the header, global colour table and looping extension; every frame then gets a delay
 * block, an image descriptor and LZW-compressed palette indices found by nearest-colour search,
 * and finish writes the trailer. The LZW helpers share the bit buffer and sub-block fields, which
 * writeLzw resets for each frame, and nothing is synchronized.
 */
package co.garlador.garlador;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated, endlessly looping GIF89a to a stream.
 * <p>
 * Every pixel is drawn with the nearest colour of the given {@link GifColorTable}, which is the
 * GIF's global colour table. The first frame sets the size of the GIF. Call {@link #finish()} after
 * the last frame.
 */
final class GifEncoder {

    /**
     * LZW codes are at most 12 bits wide, so the dictionary holds 4096 codes before it must be
     * cleared.
     */
    private static final int MAX_CODES = 4096;

    private final OutputStream out;
    private final int[] colors;
    private final int tableBits;
    // Nearest table index by 0xRRGGBB colour.
    private final Map<Integer, Integer> nearestCache = new HashMap<>();
    private boolean started;

    // LZW output state: bits waiting to be written, and the current data sub-block.
    private int bitBuffer;
    private int bitCount;
    private final byte[] block = new byte[255];
    private int blockSize;

    GifEncoder(@NonNull OutputStream out, @NonNull GifColorTable colorTable) {
        this.out = out;
        this.colors = colorTable.getColors();
        int bits = 1;
        // Smallest exponent with 2^bits at least the colour count, and at least 1: 216 colours
        // give 8, 3 give 2, 1 gives 1.
        while ((1 << bits) < colors.length) {
            bits++;
        }
        this.tableBits = bits;
    }

    /**
     * Adds a frame. The first frame sets the size of the GIF.
     *
     * @param frame the frame.
     * @param delayMs how long the frame is shown, in milliseconds.
     */
    void addFrame(@NonNull Bitmap frame, int delayMs) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        if (!started) {
            writeHeader(width, height);
            started = true;
        }

        // Graphic control extension: no disposal, no transparency, delay in 1/100 s.
        int delay = Math.round(delayMs / 10f);
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        // Delay in hundredths of a second, rounded: 45 ms becomes 4.5 and rounds to 5, while 4 ms
        // rounds to 0.
        writeShort(delay);
        out.write(0x00);
        out.write(0x00);

        // Image descriptor at 0,0 without a local colour table.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x00);

        byte[] indices = new byte[width * height];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (byte) nearestIndex(argb[i] & 0xFFFFFF);
        }
        // GIF LZW needs a minimum code size of at least 2, so a one- or two-colour table still
        // uses 2.
        writeLzw(indices, Math.max(2, tableBits));
    }

    /**
     * Writes the GIF trailer and flushes the stream. The stream is not closed.
     */
    void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    private void writeHeader(int width, int height) throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});

        // Logical screen descriptor with a global colour table of 2^tableBits entries.
        writeShort(width);
        writeShort(height);
        // Puts tableBits - 1 in both the colour resolution and table size fields, since a size
        // field of n means 2^(n+1) entries.
        out.write(0x80 | (tableBits - 1) << 4 | (tableBits - 1));
        out.write(0x00);
        out.write(0x00);

        int size = 1 << tableBits;
        // Entries past the colour count stay zero, so 3 colours are padded with one black entry to
        // fill 4.
        byte[] table = new byte[size * 3];
        for (int i = 0; i < colors.length; i++) {
            table[i * 3] = (byte) (colors[i] >> 16);
            table[i * 3 + 1] = (byte) (colors[i] >> 8);
            table[i * 3 + 2] = (byte) colors[i];
        }
        out.write(table);

        // NETSCAPE2.0 application extension: loop forever.
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    private int nearestIndex(int rgb) {
        Integer cached = nearestCache.get(rgb);
        // Results are cached per encoder by RGB value, so each distinct colour is searched only
        // once across all frames.
        if (cached != null) {
            return cached;
        }
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            int dr = r - (colors[i] >> 16 & 0xFF);
            int dg = g - (colors[i] >> 8 & 0xFF);
            int db = b - (colors[i] & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            // Squared RGB distance; the strict comparison keeps the lowest index on ties. With the
            // web-safe table, 0x10FF20 maps to 0x00FF33 at index 31.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        nearestCache.put(rgb, best);
        return best;
    }

    /**
     * Writes the image data: the minimum code size, the LZW codes in sub-blocks and the block
     * terminator.
     */
    private void writeLzw(@NonNull byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);

        // With minCodeSize 8 the clear code is 256, the end code 257, the first free code 258, and
        // codes start 9 bits wide.
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        // Codes of the strings seen so far, keyed by (prefix code << 8) | next index.
        Map<Integer, Integer> codes = new HashMap<>();
        int nextCode = clearCode + 2;
        int codeSize = minCodeSize + 1;
        bitBuffer = 0;
        bitCount = 0;
        blockSize = 0;

        writeCode(clearCode, codeSize);
        // The current string is tracked by its code; a single index is its own code, since codes
        // below the clear code stand for themselves.
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int index = indices[i] & 0xFF;
            // Prefix codes stay below 4096 and indices below 256, so the key fits an int without
            // collisions.
            int key = prefix << 8 | index;
            Integer code = codes.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            // The decoder adds its entries one code later, so the width grows after the code
            // that follows the entry which no longer fits.
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
            // Once 4096 codes are used, the unmatched string is not added; a clear code at the
            // current width resets both sides to the starting dictionary and width.
            if (nextCode < MAX_CODES) {
                codes.put(key, nextCode++);
            } else {
                writeCode(clearCode, codeSize);
                codes.clear();
                nextCode = clearCode + 2;
                codeSize = minCodeSize + 1;
            }
            prefix = index;
        }
        writeCode(prefix, codeSize);
        if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
            codeSize++;
        }
        writeCode(endCode, codeSize);

        if (bitCount > 0) {
            writeDataByte(bitBuffer & 0xFF);
        }
        if (blockSize > 0) {
            flushBlock();
        }
        out.write(0x00);
    }

    private void writeCode(int code, int codeSize) throws IOException {
        // Codes are packed least significant bit first; at most 7 bits wait and codes are at most
        // 12 bits, so the buffer stays within 19 bits. Writing 256 then 5 at 9 bits emits 0x00 and
        // then 0x0B.
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            writeDataByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeDataByte(int value) throws IOException {
        block[blockSize++] = (byte) value;
        // Sub-blocks hold at most 255 data bytes, so a full block is written as soon as it fills.
        if (blockSize == block.length) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        out.write(blockSize);
        out.write(block, 0, blockSize);
        blockSize = 0;
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF stores 16-bit values: 300 is written as 0x2C then 0x01.
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }
}
