/*
 * Holds a Bitmap together with its name in two package-private fields.
 */
package com.netease.mpay.storage.base;

import android.graphics.Bitmap;

public class CachedImage {
    Bitmap bitmap;
    String name;

    public CachedImage(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }
}
