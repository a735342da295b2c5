/*
 * Fills the requested size completely: scales the image so it covers both sides, then keeps the
 * centred part that fits.
 */
package com.netease.mpay.widget.image;

import android.graphics.Bitmap;

/**
 * Scales the loaded image to the size asked for, cropping the middle of the longer side.
 */
public class DefaultBitmapTransform implements ImageLoader2.Transform {
    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        // A zero or negative size means no size was asked for, and the image is returned
        // unchanged.
        if (width <= 0 || height <= 0) {
            return source;
        }
        // Worked example: source 400x200 to 100x100 gives scale max(0.25, 0.5) = 0.5, crop 200x200
        // starting at x = 100, which is then scaled down to 100x100.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
