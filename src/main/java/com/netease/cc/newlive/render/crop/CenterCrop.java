/*
 * Scales a bitmap to fill dstWidth by dstHeight while keeping its aspect ratio, cutting equal
 * amounts off both ends of the side that overflows. It returns null for a null source or when
 * bitmap creation throws.
 */
package com.netease.cc.newlive.render.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CenterCrop {
    public static Bitmap centerCrop(Bitmap source, int dstWidth, int dstHeight) {
        Bitmap destBitmap = null;
        if (source == null) {
            return destBitmap;
        }
        try {
            Matrix matrix = new Matrix();
            int bitmapWidth = source.getWidth();
            int bitmapHeight = source.getHeight();
            if (dstWidth > 0 && dstHeight > 0) {
                // A source wider than the target keeps its full height and is cropped in width.
                // Example: 1920x1080 into 720x720 gives a ratio of 1.78 > 1, scale 0.667, width
                // 1080, x 420, so the 1080x1080 center is scaled to 720x720.
                if ((float)bitmapWidth/bitmapHeight > (float)dstWidth / dstHeight) {
                    //按高处处理
                    float scale = (float)dstHeight / bitmapHeight;
                    matrix.postScale(scale, scale);
                    int width = (int)(bitmapHeight * ((float)dstWidth / dstHeight));
                    int x = (bitmapWidth-width)/2;
                    destBitmap = Bitmap.createBitmap(source, x, 0, width, bitmapHeight, matrix, false);
                } else {
                    //按宽处理
                    float scale = (float)dstWidth / bitmapWidth;
                    matrix.postScale(scale, scale);
                    int height = (int)(bitmapWidth / ((float)dstWidth / dstHeight));
                    int y = (bitmapHeight-height)/2;
                    destBitmap = Bitmap.createBitmap(source, 0, y, bitmapWidth, height, matrix, false);
                }
            } else {
                // A non-positive target size skips cropping and uses the whole source with an
                // identity matrix.
                destBitmap = Bitmap.createBitmap(source, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return destBitmap;
    }
}
