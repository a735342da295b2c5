/*
 * The base for image encoders. MediaSaver reads the package-visible format for the MIME type and
 * calls write.
 */
package com.netease.mpay.storage.cache.base.media;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ImageWriter {

    ImageFormat format;

    ImageWriter(ImageFormat format) {
        this.format = format;
    }

    abstract boolean write(FileOutputStream fos) throws IOException;
}
