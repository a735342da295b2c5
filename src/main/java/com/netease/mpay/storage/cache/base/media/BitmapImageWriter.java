/*
 * Compresses a Bitmap as JPEG or PNG into a file stream for MediaSaver, in one of three modes
 * chosen at write time. If withKey set a non-empty key, the image bytes are AES-encrypted;
 * otherwise, if encode was called, the image is followed by the payload and its length; otherwise
 * the plain image is written. Because write reads these fields, the builder calls must come before
 * it.
 */
package com.netease.mpay.storage.cache.base.media;

import android.graphics.Bitmap;

import com.netease.mpay.widget.AesUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapImageWriter extends ImageWriter {

    private byte[] key;

    private Bitmap bitmap;

    private byte[] payload;

    public BitmapImageWriter(ImageFormat format, Bitmap bitmap) {
        super(format);
        this.bitmap = bitmap;
    }

    /**
     * Returns false for a format other than JPEG or PNG, without writing. Otherwise it flushes and
     * closes os, which in plain mode is the target file stream itself. JPEG is written at quality
     * 70.
     */
    private boolean compressBitmap(OutputStream os) throws IOException {
        switch (this.format) {
            case IMAGE_JPEG:
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
                break;
            case IMAGE_PNG:
                this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                break;
            default:
                return false;
        }

        os.flush();
        os.close();
        return true;
    }

    /**
     * The data the image carries: written after the image, followed by its length (4 bytes), and
     * read back by AesUtils.decode.
     */
    public BitmapImageWriter encode(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public BitmapImageWriter withKey(byte[] key) {
        this.key = key;
        return this;
    }

    @Override
    boolean write(FileOutputStream fos) throws IOException {
        if (this.key != null && this.key.length > 0) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (compressBitmap(os)) {
                fos.write(AesUtils.encrypt(os.toByteArray(), this.key));
                fos.close();
                return true;
            }

        } else if (this.payload != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (compressBitmap(os)) {
                fos.write(os.toByteArray());
                fos.write(this.payload);
                int n = this.payload.length;
                // A big-endian length trailer, which lets a reader locate the payload from the end
                // of the file; a 300-byte payload writes 00 00 01 2C.
                fos.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
                fos.close();
                return true;
            }
        } else {
            return compressBitmap(fos);
        }

        return false;
    }
}
