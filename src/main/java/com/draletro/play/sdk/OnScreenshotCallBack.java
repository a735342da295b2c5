/*
 * Callback that is handed a screenshot as an Android Bitmap.
 */
package com.draletro.play.sdk;

import android.graphics.Bitmap;

public interface OnScreenshotCallBack {

    void onScreenshot(Bitmap bitmap);
}
