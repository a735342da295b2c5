/*
 * Callback interface that receives a File once it is ready.
 */
package com.netease.glfacedetect.video.utils;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
}
