// Stand-in for the bundled camera view's frame hook (see CameraView).
package com.netease.glfacedetect.video.cameraview;

public interface FrameProcessor {
    void process(Frame frame, byte[] data, long timeStamp);
}
