package com.netease.glfacedetect.utils;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap's pixels, used to soften the preview frame behind the upload screen.
 */
public class BlurUtils {

    /**
     * @param radius        the blur radius in pixels; below 1 returns the bitmap as it is
     * @param canReuseInBitmap whether the given bitmap may be changed in place
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rows = blur(pixels, w, h, radius, true);
        int[] result = blur(rows, w, h, radius, false);
        bitmap.setPixels(result, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, channel by channel.
     */
    private static int[] blur(int[] in, int w, int h, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * w + i : i * w + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return out;
    }
}
