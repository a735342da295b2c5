/*
 * The two supported image encodings, each mapped to the MIME type stored in MediaStore rows.
 */
package com.netease.mpay.storage.cache.base.media;

public enum ImageFormat {
    IMAGE_JPEG, IMAGE_PNG;

    public String getMimeType() {
        switch (this) {
            case IMAGE_JPEG:
                return "image/jpeg";
            case IMAGE_PNG:
                return "image/png";
            default:
                return null;
        }
    }
}
