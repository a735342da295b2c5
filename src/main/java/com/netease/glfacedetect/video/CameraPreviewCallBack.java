/*
 * Declares one hook taking a texture id, MVP matrix and size, returning an int.
 */
package com.netease.glfacedetect.video;

public interface CameraPreviewCallBack {
    int processPreview(int textureId, float[] mvpMatrix, int width, int height);
}
