// Stand-in for the NOS upload SDK (see AcceleratorConf): where a file goes and the token that
// allows it.
package com.netease.cloud.nos.android.core;

/**
 * Plain holder of an upload's target, token and content type, with no checks of its own.
 */
public class WanNOSObject {
    private String nosBucketName;
    private String nosObjectName;
    private String uploadToken;
    private String contentType;

    public void setNosBucketName(String nosBucketName) {
        this.nosBucketName = nosBucketName;
    }

    public void setNosObjectName(String nosObjectName) {
        this.nosObjectName = nosObjectName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getNosBucketName() {
        return nosBucketName;
    }

    public String getNosObjectName() {
        return nosObjectName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public String getContentType() {
        return contentType;
    }
}
