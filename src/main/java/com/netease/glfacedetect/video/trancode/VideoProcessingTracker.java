/*
 * Tracks recordings that are still being processed, keyed by file path. takeVideo registers a
 * path, and a result or failure for the same absolute path removes it. isAllVideoDone therefore
 * turns true once every registered recording has ended either way.
 */
package com.netease.glfacedetect.video.trancode;

import android.text.TextUtils;

import com.netease.glfacedetect.video.cameraview.VideoResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来在录制拍照期间，记录所有视频处理状态
 */
public class VideoProcessingTracker {

    private Map<String, String> processingVideoMap = new HashMap<String, String>();

    public void takeVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The path must equal the string that getAbsolutePath later returns for the result, or the
        // entry is never removed; a path registered twice is still cleared by one result.
        processingVideoMap.put(path, path);
    }

    public void onVideoResult(VideoResult video) {
        if (video == null || video.getFile() == null || TextUtils.isEmpty(video.getFile().getAbsolutePath())) {
            return;
        }
        String path = video.getFile().getAbsolutePath();
        if (processingVideoMap.containsKey(path)) {
            processingVideoMap.remove(path);
        }
    }

    public void onVideoFailure(VideoResult result, Throwable exception) {
        if (result == null || result.getFile() == null || TextUtils.isEmpty(result.getFile().getAbsolutePath())) {
            return;
        }
        String path = result.getFile().getAbsolutePath();
        if (processingVideoMap.containsKey(path)) {
            processingVideoMap.remove(path);
        }
    }

    public boolean isAllVideoDone() {
        return processingVideoMap.isEmpty();
    }
}
