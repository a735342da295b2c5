// Stand-in for the downloaded cloud-play plugin: its player API type, found through the loader's class loader.
package com.draletro.play.api;

import android.graphics.Bitmap;

public interface OnFrameCaptureCallback {
    void onFrameCaptured(Bitmap bitmap);
}
