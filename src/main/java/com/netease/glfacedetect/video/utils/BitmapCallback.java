/*
 * Called with a Bitmap once one has been produced.
 */
package com.netease.glfacedetect.video.utils;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
