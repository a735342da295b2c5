/*
 * Scans the device's cameras for one facing the requested side.
 */
package com.netease.glfacedetect.video.utils;

import android.content.Context;
import android.hardware.Camera;

import com.netease.glfacedetect.video.options.Facing;

public class CameraUtils {

    /**
     * Whether the device has a camera on the given side.
     */
    public static boolean hasCameraFacing(Context context, Facing facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Compares the platform facing constant with the Facing's value and returns at the
            // first match; a device reporting zero cameras gives false.
            if (info.facing == facing.value()) {
                return true;
            }
        }
        return false;
    }
}
