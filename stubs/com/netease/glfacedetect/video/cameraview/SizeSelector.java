// Stand-in for the bundled camera view's size choice (see CameraView).
package com.netease.glfacedetect.video.cameraview;

import java.util.List;

public interface SizeSelector {
    List<Size> select(List<Size> source);
}
