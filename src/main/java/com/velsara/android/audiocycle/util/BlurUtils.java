package com.velsara.android.audiocycle.util;

import android.graphics.Bitmap;

/**
 * Blur in plain Java: three passes of a horizontal and a vertical box blur, which come
 * close to a gaussian blur of the same radius.
 */
public final class BlurUtils {

    private static final int PASSES = 3;

    /**
     * Blurs the bitmap with the given radius in pixels. When canReuseInBitmap is true and the bitmap is
     * mutable it is blurred in place, otherwise a blurred copy is returned. Returns null for a missing or
     * recycled bitmap; a radius below 1 leaves the pixels as they are.
     */
    public static Bitmap fastBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source
                : source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, temp, w, h, radius, 1, w);   // rows
            boxBlur(temp, pixels, h, w, radius, w, 1);   // columns
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur along lines of the image: each line has {@code length} pixels, {@code step} apart, and
     * line n starts at n * lineStep. Edges repeat the border pixel. Each channel keeps a running sum.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private BlurUtils() {
    }
}
