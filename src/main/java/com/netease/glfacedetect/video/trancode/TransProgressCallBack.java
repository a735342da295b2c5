/*
 * Receives integer progress updates during a transcode job.
 */
package com.netease.glfacedetect.video.trancode;

public interface TransProgressCallBack {
    void progress(int progress);
}
