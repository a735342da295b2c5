// Stand-in for the bundled camera view's recorder types (see CameraView).
package com.netease.glfacedetect.video.cameraview;

public class VideoRecorder {
    public interface VideoDurationFinishListener {
        void onFinish();
    }
}
