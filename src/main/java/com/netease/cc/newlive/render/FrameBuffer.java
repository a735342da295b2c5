/*
 * Wraps one offscreen OpenGL ES 2.0 framebuffer whose color attachment is an RGBA texture, so a
 * frame can be drawn into a texture and later reused or read back. setSize only records the size
 * and raises a flag; the GL objects are created or recreated lazily inside prepare(true) through
 * ensureBuffers. Every method that touches GL must run on a thread with a current GL context.
 * release deletes both objects and marks the size as -1, getTextureId hands the attachment to
 * callers for drawing elsewhere, and readBitmap copies the pixels back into a Bitmap.
 */
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

public class FrameBuffer {
    private int[] frameBufferIds = null;
    private int[] textureIds = null;
    private int width = 0;
    private int height = 0;
    /**
     * Set by setSize and cleared after ensureBuffers runs its allocation branch, so the next
     * prepare(true) rebuilds the buffers at the new size.
     */
    private boolean sizeChanged = false;

    /**
     * Repeating the current size does nothing, so callers can call this every frame without
     * forcing a reallocation; after release the size is -1, so any real size counts as a change.
     */
    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            this.sizeChanged = true;
        }
    }

    /**
     * With true, the offscreen target is (re)allocated if needed and bound; with false, drawing
     * goes to the default framebuffer. In both cases the viewport is set to the stored size and
     * cleared to transparent black.
     */
    public void prepare(boolean bindFrameBuffer) {
        if (bindFrameBuffer) {
            ensureBuffers(width, height);

            // bind frame buffer
            bindFramebuffer();

            // When allocation failed, ensureBuffers released everything, so the viewport and clear
            // are skipped.
            if (frameBufferIds == null)
                return;
        } else {
            // Restore default frame buffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * prepare passes the fields themselves, so in practice only sizeChanged triggers the release
     * here. Example: 640x360 buffers, then setSize(1280, 720) raises the flag; this call releases,
     * and the branch below regenerates at 1280x720.
     */
    private void ensureBuffers(int width, int height) {
        // Release when the size changed
        if (sizeChanged || (frameBufferIds != null && (this.width != width || this.height != height))) {
            release();
        }

        // Generate
        if (frameBufferIds == null) {
            // The parameters shadow the fields, and release just set the fields to -1, so this
            // copies the requested size back.
            this.width = width;
            this.height = height;

            frameBufferIds = new int[1];
            textureIds = new int[1];

            GLES20.glGenFramebuffers(frameBufferIds.length, frameBufferIds, 0);
            GLES20.glGenTextures(textureIds.length, textureIds, 0);

            // Bind the texture and set the filtering, then load in the frame buffer
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

            // A null pixel pointer allocates uninitialized storage of width*height RGBA texels,
            // four bytes each.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering without mipmaps keeps the texture complete with a single level, and
            // clamping avoids sampling wrap-around at the edges.
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureIds[0], 0);

            // Both bindings are reset to zero so the allocation leaves no GL state behind for the
            // caller.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            // Check buffer status
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e("Doodle", "Init FrameBuffer Error " + status);
                // Releasing here leaves frameBufferIds null, which makes getTextureId return -1
                // and prepare skip its clear.
                release();
            }
            sizeChanged = false;
        }
    }

    public void release() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }

        if (frameBufferIds != null) {
            GLES20.glDeleteFramebuffers(frameBufferIds.length, frameBufferIds, 0);
            frameBufferIds = null;
        }

        // A size of -1 marks "nothing allocated"; readBitmap returns null for any non-positive
        // size.
        width = height = -1;
    }

    public int getTextureId() {
        // -1 is the "no texture" sentinel that RenderRectMgr.render passes on to its caller.
        return textureIds != null ? textureIds[0] : -1;
    }

    public void bindFramebuffer() {
        if (frameBufferIds != null)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[0]);
    }

    /**
     * Returns null when no positive size is stored; otherwise binds this framebuffer, reads every
     * pixel, and rebinds the default framebuffer before returning.
     */
    public Bitmap readBitmap() {
        int w, h;

        w = width;
        h = height;
        if (w > 0 && h > 0) {
            bindFramebuffer();
            // One int holds one pixel's four RGBA bytes, so 1280x720 needs 921600 ints.
            IntBuffer pixelBuffer = IntBuffer.allocate(w * h);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixelBuffer.array()));
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return bmp;
        } else {
            return null;
        }
    }
}
