package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.BuildConfig;

/**
 * Hand detection runs on camera frames; a build without the camera capture supports it on no
 * device model.
 */
public class HandDetectSupport {

    public static boolean isSupported(String model) {
        return BuildConfig.BUILD_CAMERA && model != null && !model.isEmpty();
    }
}
