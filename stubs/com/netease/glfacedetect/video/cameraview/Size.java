// Stand-in for the bundled camera view's size (see CameraView).
package com.netease.glfacedetect.video.cameraview;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
