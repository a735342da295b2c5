package com.netease.glfacedetect.utils;

import android.content.Context;

import com.netease.glfacedetect.video.MediaRecord;

/**
 * The effect stage between the camera texture and the screen. The face check draws the camera
 * picture unchanged, so the texture is handed on as it comes.
 */
public class IdCardVideoEffectHelper {

    private final Context context;
    private final MediaRecord mediaRecord;

    public IdCardVideoEffectHelper(Context context, MediaRecord mediaRecord) {
        this.context = context;
        this.mediaRecord = mediaRecord;
    }

    /**
     * @return the texture to draw
     */
    public int transferCameraInputTexture(int texId, int width, int height, int rotation, boolean mirror) {
        return texId;
    }

    public void release() {
    }
}
