package com.netease.glfacedetect.utils;

import android.content.Context;
import android.hardware.Camera;

/**
 * Whether the camera can really be opened: some systems grant the permission but refuse the
 * camera.
 */
public class CameraPermissionTest {

    private final Context context;

    public CameraPermissionTest(Context context) {
        this.context = context;
    }

    public boolean test() {
        Camera camera = Camera.open();
        if (camera == null) {
            return false;
        }
        camera.release();
        return true;
    }
}
