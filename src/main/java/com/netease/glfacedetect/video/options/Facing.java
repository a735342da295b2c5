/*
 * Maps the two camera directions to the android.hardware.Camera facing constants, and picks a
 * default direction by checking which cameras the device has.
 */
package com.netease.glfacedetect.video.options;

import android.content.Context;

import com.netease.glfacedetect.video.utils.CameraUtils;

public enum Facing implements Control {

    /**
     * The back camera.
     */
    BACK(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK),

    /**
     * The front camera.
     */
    FRONT(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);

    /**
     * Prefers the back camera, then the front one; with a null context, or with neither camera
     * found, it still returns BACK.
     */
    public static Facing DEFAULT(Context context) {
        if (context == null) return BACK;
        return CameraUtils.hasCameraFacing(context, BACK) ? BACK : CameraUtils.hasCameraFacing(context, FRONT) ? FRONT : BACK;
    }

    private int value;
    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static Facing fromValue(int value) {
        Facing[] list = values();
        for (Facing action : list) {
            if (action.value() == value) return action;
        }
        // Unknown constants give null.
        return null;
    }
}
