/*
 * Callback that is handed a captured frame as an Android Bitmap.
 */
package com.draletro.play.sdk;

import android.graphics.Bitmap;

public interface OnFrameCaptureCallback {

    void onFrameCaptured(Bitmap bitmap);
}
