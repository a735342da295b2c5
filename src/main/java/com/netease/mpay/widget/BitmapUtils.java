/*
 * Decodes images downsampled toward a requested size from app resources or files, crops a bitmap
 * to a circle, and renders text onto a white bitmap. Both decoders first do a bounds-only pass to
 * read the source width, height and MIME type. They then hand those options to calcSampleOptions,
 * which builds fresh decode options with a power-of-two inSampleSize and can choose RGB_565 for
 * JPEGs. Decode failures are logged and turned into a null result.
 */
package com.netease.mpay.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.netease.mpay.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {

    /**
     * rgb565 enables the extra halving step and the JPEG RGB_565 path in calcSampleOptions. A
     * non-positive reqWidth or reqHeight decodes at full size.
     */
    public static Bitmap decodeResourceScaled(Resources resources, int resId, int reqWidth, int reqHeight, boolean rgb565) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // This bounds-only pass returns no bitmap but fills outWidth, outHeight and
            // outMimeType on options, which the second decode depends on.
            BitmapFactory.decodeResource(resources, resId, options);
            return BitmapFactory.decodeResource(resources, resId, calcSampleOptions(options, reqWidth, reqHeight, rgb565));
        } catch (RuntimeException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as OutOfMemoryError, so a failed decode
            // yields null instead of propagating.
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Crops the centered square whose side is the shorter edge, then masks it to a circle with
     * transparent corners. For example, 100x60 gives a 60x60 crop starting at left 20, top 0.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int roundPx;
        int left, top, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width;
            left = 0;
            top = (height - (width-0))/2;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height;
            left = (width - (height - 0))/2;
            top = 0;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap target = Bitmap.createBitmap(bitmap, left, top, roundPx, roundPx);
        Bitmap output = Bitmap.createBitmap(roundPx, roundPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect source = new Rect(dst_left, dst_top, dst_right, dst_bottom);
        Rect dest = new Rect(source);
        RectF dst = new RectF(dest);
        // Integer division, so an odd side such as 61 gives a radius of 30.
        float roundPxF = roundPx/2;

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(dst, roundPxF, roundPxF, paint);

        // SRC_IN keeps the bitmap's pixels only where the black circle was drawn, using the circle
        // as an alpha mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The cropped target and the output both have side roundPx, so the same rect serves as
        // source and destination.
        canvas.drawBitmap(target, dest, dest, paint);

        return output;
    }

    /**
     * Opens the file twice because the bounds pass consumes the stream. Each stream is closed
     * even if its decode throws.
     */
    public static Bitmap decodeFileScaled(File file, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(fis, null, opts);
            } finally {
                fis.close();
            }

            fis = new FileInputStream(file);
            Bitmap bmp;
            try {
                // The decode may still return null for data it cannot read; that null is returned
                // as is.
                bmp = BitmapFactory.decodeStream(fis, null, calcSampleOptions(opts, reqWidth, reqHeight, false));
            } finally {
                fis.close();
            }

            int degree = 0;
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            return bmp;
        } catch (FileNotFoundException e) {
            Logger2.logException(e);
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Lays out text 460 px wide at 18 px black and draws it with a 20 px margin on a 500 px wide
     * bitmap whose height follows the text. For example, a 100 px tall layout gives 500x140.
     */
    public static Bitmap renderTextToBitmap(String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(18f);
        textPaint.setColor(Color.BLACK);

        int textRectWidth = 500 - 20 * 2;
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textRectWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int textRectHeight = staticLayout.getHeight();

        int bitmapWidth = 500;
        int bitmapHeight = textRectHeight + 20 * 2;
        int[] pixArray = new int[bitmapWidth * bitmapHeight];
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // Fill the background with opaque white
        for (int y = 0; y < bitmapHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {
                int idx = y * bitmapWidth + x;
                // pixArray starts all zero, so OR-ing each channel with 0xFF gives 0xFFFFFFFF for
                // every pixel.
                int red = (pixArray[idx] >> 16) & 0xFF;
                int gree = (pixArray[idx] >> 8) & 0xFF;
                int blue = (pixArray[idx]) & 0xFF;
                red = red | 0xFF;
                gree = gree | 0xFF;
                blue = blue | 0xFF;
                red = 0xFF000000 | (red << 16) | (gree << 8) | blue;
                pixArray[idx] = red;
            }
        }
        bitmap.setPixels(pixArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

        Canvas imageCanvas = new Canvas(bitmap);
        // Shifts drawing by the 20 px margin so the layout lands inside the padding.
        imageCanvas.translate(20, 20);
        staticLayout.draw(imageCanvas);

        return bitmap;
    }

    /**
     * Returns new options rather than the bounds options, with inJustDecodeBounds false. The loop
     * keeps doubling while both halved dimensions stay at or above the request. For example,
     * 1000x800 with 200x200 requested passes at 500x400 and 250x200, then stops at 125, giving
     * samplesize 4.
     */
    private static BitmapFactory.Options calcSampleOptions(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean rgb565) {
        int samplesize = 0;
        if (reqWidth > 0 && reqHeight > 0) {
            int height = options.outHeight;
            int width = options.outWidth;
            samplesize = 1;
            while (true) {
                if ((width /= 2) < reqWidth || (height /= 2) < reqHeight) {
                    break;
                }
                samplesize *= 2;
            }
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();

        do {
            if (!rgb565)
                break;

            // With rgb565 set, doubles once more when the request times twice the sample exceeds
            // the source. In the example, 200*4*2=1600>1000, so samplesize becomes 8.
            if (reqWidth * samplesize * 2 > options.outWidth
                    || reqHeight * samplesize * 2 > options.outHeight)
                samplesize *= 2;

            // The bounds options are constructed fresh by both callers, so inPreferredConfig holds
            // its default ARGB_8888 here.
            if (Bitmap.Config.ARGB_8888 != options.inPreferredConfig)
                break;

            // The MIME type is lowercased and matched on jpg or jpeg; a missing type becomes an
            // empty string and matches neither.
            String pathName = options.outMimeType != null ? WidgetUtils.toLowerEnglish(options.outMimeType) : "";
            if (pathName.contains("jpg") || pathName.contains("jpeg")) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
        } while (false);

        // samplesize is zero only when the request was not positive. Default options are then
        // returned, leaving density scaling of resources on.
        if (samplesize > 0) {
            opts.inSampleSize = samplesize;
            opts.inScaled = false;
        }

        opts.inJustDecodeBounds = false;
        return opts;
    }

}
