/*
 * Computes a centered crop rectangle that cuts a source size down to a target aspect ratio,
 * trimming only the width or only the height.
 */
package com.netease.glfacedetect.video.utils;

import android.graphics.Rect;

import com.netease.glfacedetect.video.cameraview.AspectRatio;
import com.netease.glfacedetect.video.cameraview.Size;

public class CropHelper {

    @SuppressWarnings("SuspiciousNameCombination")
    public static Rect computeCrop(Size source, AspectRatio target) {
        final int sWidth = source.getWidth();
        final int sHeight = source.getHeight();
        if (target.matches(source)) {
            return new Rect(0, 0, sWidth, sHeight);
        }
        int oX, oY, eX, eY;
        float f = AspectRatio.of(sWidth, sHeight).toFloat();
        // A wider source has its sides trimmed: 1920x1080 at target 1:1 gives w 1080 and oX 420,
        // so Rect(420, 0, 1500, 1080); otherwise the top and bottom are trimmed equally.
        if (f > target.toFloat()) { // E.g. 2.0 to 1.0, or Round to 9:16 from 3:4
            final int w = (int) (sHeight * target.toFloat());
            oX = (sWidth - w) / 2;
            eX = oX + w;
            oY = 0;
            eY = sHeight;
        } else {
            final int h = (int) (sWidth / target.toFloat());
            oX = 0;
            eX = sWidth;
            oY = (sHeight - h) / 2;
            eY = oY + h;
        }
        return new Rect(oX, oY, eX, eY);
    }
}
