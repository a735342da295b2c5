/*
 * Upload listener that is also told the object name, bucket and preview URL.
 */
package com.netease.glfacedetect.upload;

public interface UploadExtendListener extends UploadListener {

    void onGetNosInfo(String name, String bucket, String previewUrl);
}
