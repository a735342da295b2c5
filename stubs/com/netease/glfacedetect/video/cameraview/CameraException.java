// Stand-in for the bundled camera view's error (see CameraView): reason 1 is a camera that
// won't open, 2 a preview that won't start.
package com.netease.glfacedetect.video.cameraview;

public class CameraException extends RuntimeException {
    private final int reason;

    public CameraException(Throwable cause, int reason) {
        super(cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
