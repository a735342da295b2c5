package com.privilin.hmcp.rtmp.widgets;

import android.graphics.SurfaceTexture;
import android.view.View;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The RTMP stream's render view (a SurfaceView or a TextureView): video size, aspect ratio and
 * rotation, its surface's life for the player, and the mapping of a touch to the instance's
 * screen (0..1).
 */
public interface IRenderView {
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;
    int AR_ASPECT_WRAP_CONTENT = 2;
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    void requestLayout();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    float getLandscapeX(float appX, float appY);

    float getLandscapeY(float appX, float appY);

    float getPortaitX(float appX, float appY);

    float getPortaitY(float appX, float appY);

    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mp, SurfaceTexture surfaceTexture);

        IRenderView getRenderView();
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
