// Stand-in for the bundled camera view's preview frame (see CameraView).
package com.netease.glfacedetect.video.cameraview;

public class Frame {
    private final byte[] data;
    private final long time;
    private final int width;
    private final int height;

    public Frame(byte[] data, long time, int width, int height) {
        this.data = data;
        this.time = time;
        this.width = width;
        this.height = height;
    }
}
