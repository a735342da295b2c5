// Stand-in for the bundled camera view's picture result (see CameraView).
package com.netease.glfacedetect.video.cameraview;

public class PictureResult {
    private final Size size;

    public PictureResult(Size size) {
        this.size = size;
    }
}
