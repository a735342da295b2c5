package com.netease.cc.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the image loader: a drawable drawn into a bitmap, an image's type from its
 * first bytes.
 */
public class ImageUtil {

    /** Null for a null drawable; a drawable without its own size is drawn 1x1. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** "gif", "png", "jpg", "bmp" or "webp" from the file's magic bytes; null for anything else. */
    public static String getImageType(byte[] head) {
        if (head == null || head.length < 4) {
            return null;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        }
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return "jpg";
        }
        if (head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
            return "webp";
        }
        return null;
    }
}
