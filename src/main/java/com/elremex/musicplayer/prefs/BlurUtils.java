/*
 * Makes a blurred copy of a bitmap. blur shrinks it, runs boxPass along every row into a scratch
 * array and then down every column back into the first array, and wraps the pixels in a new
 * drawable. The source bitmap is only read.
 */
package com.elremex.musicplayer.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Background blur for the art. The bitmap is shrunk to a quarter on each side, then blurred with
 * two box passes (horizontal, vertical) of the given radius; the view scales it back up.
 */
public class BlurUtils {

    private static final int SCALE = 4;

    public static Drawable blur(Bitmap source, Context context, int radius) {
        // E.g. 500 by 300 becomes 125 by 75; sides under 4 pixels become 1 instead of 0.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[width * height];
        // Rows come first: len is the width and step is 1, and the second call swaps to columns
        // with step width. Input and output must differ, because the window reads pixels ahead of
        // the one being written.
        boxPass(pixels, tmp, width, height, radius, 1, width);
        boxPass(tmp, pixels, height, width, radius, width, 1);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return new BitmapDrawable(context.getResources(), result);
    }

    /**
     * One box pass along lines of length len: step moves along a line, lineStep to the next one.
     * Edge pixels are repeated outside the line.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        // Window size: radius 2 averages 5 pixels, while radius 0 gives 1 and copies the line.
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[base + clamp(i, len) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[base + clamp(i + radius + 1, len) * step];
                int sub = in[base + clamp(i - radius, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
