/*
 * Shows the RTMP stream in a TextureView. It keeps the surface texture it receives and tells
 * registered render callbacks about it; their shared holder binds the player to a Surface built on
 * that texture. The stored texture also serves as the created flag: it is set when the texture
 * becomes available and cleared after the callbacks hear it is destroyed. Touches map to 0..1
 * instance coordinates from the view's size.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The RTMP stream drawn in a TextureView: the player draws on its surface texture, which also
 * gives the last frame as a bitmap.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

    private final IjkVideoView mVideoView;
    /**
     * Copy-on-write, so callbacks may change the list while texture events are being delivered.
     */
    private final List<IRenderCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private SurfaceTexture mSurfaceTexture;
    private final ISurfaceHolder mSurfaceHolder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp, SurfaceTexture surfaceTexture) {
            // A texture passed by the caller wins, otherwise the one this view holds is used. With
            // neither, or with no player, nothing is bound, and each bind wraps the texture in a
            // new Surface.
            SurfaceTexture texture = surfaceTexture != null ? surfaceTexture : mSurfaceTexture;
            if (mp != null && texture != null) {
                mp.setSurface(new Surface(texture));
            }
        }

        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }
    };
    private int mVideoWidth;
    private int mVideoHeight;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;

    public TextureRenderView(Context context, IjkVideoView videoView) {
        super(context);
        mVideoView = videoView;
        setSurfaceTextureListener(this);
    }

    public ISurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    }

    @Override
    public void setVideoRotation(int degree) {
        // Rotates the view itself through View.setRotation instead of storing the degree.
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mCallbacks.add(callback);
        // A stored texture means the surface is live, so a late callback is told at once with the
        // view's current size.
        if (mSurfaceTexture != null) {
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
        return getHeight() == 0 ? 0 : appY / getHeight();
    }

    @Override
    public float getPortaitY(float appX, float appY) {
        return getWidth() == 0 ? 0 : 1 - appX / getWidth();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceCreated(mSurfaceHolder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (IRenderCallback callback : mCallbacks) {
            // TextureView reports no pixel format, so 0 is passed as the format.
            callback.onSurfaceChanged(mSurfaceHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceDestroyed(mSurfaceHolder);
        }
        // Cleared after the callbacks have run; from then on, callbacks added later are not told
        // that a surface exists.
        mSurfaceTexture = null;
        // Returning true lets TextureView release the SurfaceTexture itself, and this view no
        // longer refers to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
