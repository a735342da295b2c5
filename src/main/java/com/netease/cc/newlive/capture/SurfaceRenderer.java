/*
 * Turns frames written to its Surface into a composed output texture each time drawFrame runs on
 * the GL thread. Frames arrive in an OES texture through a SurfaceTexture; drawFrame latches the
 * newest one, draws it into an OffscreenBuffer with OesTextureRender, gives that texture to the
 * video RenderRect and lets RenderRectMgr compose the output, whose id goes to the engine
 * listener. While frozen, the PrivacyRender bitmap is drawn in place of video for a limited number
 * of calls. setSurfaceSize must run before getSurface and drawFrame, and bindFrameSink before
 * drawFrame.
 */
package com.netease.cc.newlive.capture;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.netease.cc.newlive.RenderRect;
import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.gl.GlHelper;
import com.netease.cc.newlive.gl.OesTextureRender;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.b.PendingBitmapQueue;

public class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private OesTextureRender oesRenderer;
    private PrivacyRender privacyRender;
    private PendingBitmapQueue bitmapQueue;
    /**
     * Last texture composed by rectMgr; -1 until the first render, and reported again on calls
     * that render nothing.
     */
    private int outputTextureId = -1;
    private RenderRect renderRect;
    private Surface surface;
    private InnerCCEngineListener engineListener;
    private int oesTextureId = -1;
    private SurfaceTexture surfaceTexture = null;
    private OffscreenBuffer offscreenBuffer = null;
    /**
     * Set by onFrameAvailable and cleared by drawFrame, so each delivered frame is latched once.
     */
    private boolean frameAvailable = false;
    private boolean freezeFrame = false;
    private int freezeFrameCount = 0;
    private RenderRectMgr rectMgr;

    public SurfaceRenderer(RenderRectMgr rectMgr, InnerCCEngineListener engineListener) {
        this.rectMgr = rectMgr;
        this.renderRect = this.rectMgr.getVideoRect();
        this.engineListener = engineListener;
        oesRenderer = new OesTextureRender();
        offscreenBuffer = new OffscreenBuffer();
        privacyRender = new PrivacyRender();
    }

    public void bindFrameSink() {
        bitmapQueue = engineListener.getTaskDispatcher();
    }

    /**
     * The OES texture id doubles as the created flag, so repeated setSurfaceSize calls reuse one
     * SurfaceTexture and Surface.
     */
    private void createSurface() {
        if (oesTextureId != -1) {
            return;
        }
        this.oesTextureId = GlHelper.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTextureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(surfaceTexture);
    }

    private void initRenderer() {
        oesRenderer.initialize(true);
    }

    /**
     * Creates the input surface and shader on first call, so a current GL context is needed; the
     * buffer size sets the resolution producers write at.
     */
    public void setSurfaceSize(int width, int height) {
        createSurface();
        initRenderer();
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Only a change of state acts: turning freeze on loads 8 frames, and a repeated true does not
     * restart the count.
     */
    public void setFreezeFrame(boolean newPaused) {
        if (freezeFrame != newPaused) {
            freezeFrame = newPaused;
            if (freezeFrame) {
                freezeFrameCount = 8;
            }
        }
    }

    public void setPrivacyBitmap(Bitmap newBitmap) {
        privacyRender.setBitmap(newBitmap);
    }

    public void drawFrame(int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        // Example: after setFreezeFrame(true), calls 1 to 8 draw the privacy image; from call 9 on
        // nothing is drawn but the last outputTextureId is still reported.
        if (freezeFrame) {
            if (freezeFrameCount > 0) {
                --freezeFrameCount;

                // The offscreen buffer is bound and cleared first because PrivacyRender draws into
                // whatever framebuffer is bound.
                offscreenBuffer.beginDraw(outputWidth, outputHeight);
                privacyRender.render(outputWidth, outputHeight);
                renderRect.setTextureId(offscreenBuffer.getTextureId());
                // The offscreen texture already has the output size, so that size is also the
                // rect's input size.
                renderRect.setInputSize(outputWidth, outputHeight);

                outputTextureId = rectMgr.render(outputWidth, outputHeight);
                GLES20.glFlush();
            }
        } else if (frameAvailable) {
            frameAvailable = false;
            // Latches the newest frame into the OES texture; without it the draw would reuse the
            // previous image.
            surfaceTexture.updateTexImage();
            offscreenBuffer.beginDraw(outputWidth, outputHeight);
            oesRenderer.renderFrame(oesTextureId, inputWidth, inputHeight, outputWidth, outputHeight);

            renderRect.setTextureId(offscreenBuffer.getTextureId());
            renderRect.setInputSize(outputWidth, outputHeight);
            outputTextureId = rectMgr.render(outputWidth, outputHeight);
        }

        // Runs on every call, even when nothing new was drawn.
        engineListener.setEncodeLevel(outputTextureId);
        notifySink();
    }

    private void notifySink() {
        // bitmapQueue is set only by bindFrameSink; a bitmap is captured only while a request is
        // pending.
        if (!bitmapQueue.hasPending()) {
            return;
        }
        Bitmap bmp = rectMgr.captureBitmap();

        bitmapQueue.deliver(bmp);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    /**
     * Frees the renderers, the offscreen target and the input surface; the SurfaceTexture and its
     * Surface are released together.
     */
    public void release() {
        if (oesRenderer != null) {
            oesRenderer.destroy();
            oesRenderer = null;
        }

        if (privacyRender != null) {
            privacyRender.release();
            privacyRender = null;
        }

        if (offscreenBuffer != null) {
            offscreenBuffer.destroy();
            offscreenBuffer = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surface.release();
            surfaceTexture = null;
            surface = null;
        }

        // The OES texture is deleted after the SurfaceTexture that wrote into it has been
        // released.
        if (oesTextureId != -1) {
            GlHelper.deleteTextures(new int[] {
                    oesTextureId});
            oesTextureId = -1;
        }
    }
}
