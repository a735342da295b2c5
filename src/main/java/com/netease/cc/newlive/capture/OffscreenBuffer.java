/*
 * Manages one offscreen render target: a framebuffer with a texture attached, sized by the last
 * beginDraw call. beginDraw allocates on first use or after a size change, binds the framebuffer
 * and clears it, so later GL draws land in the texture that getTextureId hands to later passes.
 * deleteBuffers, release and destroy all free both GL objects and reset the size to -1, which
 * makes the next beginDraw allocate again. Every call issues GL commands and needs a current
 * context.
 */
package com.netease.cc.newlive.capture;

import android.opengl.GLES20;

public class OffscreenBuffer {
    private int[] framebufferId = null;
    private int[] textureId = null;
    private int width = 0;
    private int height = 0;
    private boolean sizeChanged = false;

    public void beginDraw(int width, int height) {
        if (this.height != height || this.width != width) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }

        // Allocation runs when nothing exists yet or the size moved. Example: after deleteBuffers
        // the size is -1, so beginDraw(720, 1280) sets the flag and builds a 720x1280 target.
        if (framebufferId == null || sizeChanged) {
            allocate(this.width, this.height);
        }

        bind();
        // Clearing to transparent black keeps the previous frame's pixels from showing through
        // what is drawn next.
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    private void allocate(int width, int height) {
        if (framebufferId != null && (this.width != width || this.height != height || sizeChanged)) {
            deleteBuffers();
        }
        if (framebufferId == null) {
            // Set again here because deleteBuffers has just set the size to -1.
            this.width = width;
            this.height = height;
            framebufferId = new int[1];
            textureId = new int[1];
            GLES20.glGenFramebuffers(1, framebufferId, 0);
            GLES20.glGenTextures(1, textureId, 0);
            GLES20.glBindTexture(3553, textureId[0]);
            // Null data only reserves storage for a width x height image; the content comes from
            // later draws.
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);//GL_UNSIGNED_BYTE
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameterf(3553, 10241, 9729.0F);
            GLES20.glTexParameterf(3553, 10242, 33071.0F);
            GLES20.glTexParameterf(3553, 10243, 33071.0F);
            GLES20.glBindFramebuffer(36160, framebufferId[0]);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId[0], 0);
            // Both are unbound so allocation leaves no binding behind; beginDraw binds the
            // framebuffer itself right after.
            GLES20.glBindTexture(3553, 0);
            GLES20.glBindFramebuffer(36160, 0);
        }

        sizeChanged = false;
    }

    public void deleteBuffers() {
        if (textureId != null) {
            GLES20.glDeleteTextures(1, textureId, 0);
            textureId = null;
        }

        if (framebufferId != null) {
            GLES20.glDeleteFramebuffers(1, framebufferId, 0);
            framebufferId = null;
        }

        width = -1;
        height = -1;
    }

    public int getTextureId() {
        // -1 means no texture is allocated, before the first beginDraw or after a delete.
        return textureId != null ? textureId[0] : -1;
    }

    public void bind() {
        if (framebufferId != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);
        }
    }

    public void release() {
        deleteBuffers();
    }

    public void destroy() {
        release();
    }
}
