// Stand-in for the bundled camera view's listener (see CameraView): every event does nothing
// unless overridden.
package com.netease.glfacedetect.video.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoTaken(VideoResult result) {
    }

    public void onVideoFailure(VideoResult result, Throwable cause) {
    }

    public void onCameraError(CameraException exception) {
    }
}
