// Stand-in for the bundled camera view's video result (see CameraView): the recorded file.
package com.netease.glfacedetect.video.cameraview;

import java.io.File;

public class VideoResult {
    private final File file;

    public VideoResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
