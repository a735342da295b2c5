/*
 * Shows the RTMP stream in a SurfaceView and tells registered render callbacks when its surface is
 * created, resized or destroyed. Each callback gets the one shared holder, whose bindToMediaPlayer
 * points the player's display at this view's SurfaceHolder. Touches map to 0..1 instance
 * coordinates from the view's own size.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The RTMP stream drawn in a SurfaceView: the player draws on its holder.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {

    /**
     * Copy-on-write, so a callback may add or remove callbacks while surface events are being
     * delivered without breaking the loop.
     */
    private final List<IRenderCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final ISurfaceHolder mSurfaceHolder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp, SurfaceTexture surfaceTexture) {
            // The passed texture is not used here, because this view draws through its
            // SurfaceHolder; a null player binds nothing.
            if (mp != null) {
                mp.setDisplay(getHolder());
            }
        }

        @Override
        public IRenderView getRenderView() {
            return SurfaceRenderView.this;
        }
    };
    private int mVideoWidth;
    private int mVideoHeight;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    private int mVideoRotation;
    private boolean isCreated;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            // The surface buffer takes the video's size. Sizes of zero or less are ignored, so a
            // size that is not yet known keeps the last one.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    }

    @Override
    public void setVideoRotation(int degree) {
        mVideoRotation = degree;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mCallbacks.add(callback);
        // A callback added after the surface exists is told at once with the view's current size,
        // since surfaceCreated has already passed.
        if (isCreated) {
            callback.onSurfaceCreated(mSurfaceHolder, getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public float getLandscapeX(float appX, float appY) {
        return getWidth() == 0 ? 0 : appX / getWidth();
    }

    @Override
    public float getLandscapeY(float appX, float appY) {
        return getHeight() == 0 ? 0 : appY / getHeight();
    }

    @Override
    public float getPortaitX(float appX, float appY) {
        // Landscape is appX over width, so 960 on a width of 1920 gives 0.5. Portrait maps the
        // view's vertical axis to x and its flipped horizontal axis to y: appX 270 on a width of
        // 1080 gives 1 - 0.25 = 0.75. A view with no size yet gives 0.
        return getHeight() == 0 ? 0 : appY / getHeight();
    }

    @Override
    public float getPortaitY(float appX, float appY) {
        return getWidth() == 0 ? 0 : 1 - appX / getWidth();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isCreated = true;
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceCreated(mSurfaceHolder, getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceChanged(mSurfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isCreated = false;
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceDestroyed(mSurfaceHolder);
        }
    }
}
