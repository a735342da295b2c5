package com.netease.glfacedetect.upload.nos;

import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.upload.UploadInfo;

/**
 * Gets the upload token for a file from the server, and names where the uploaded file can be
 * read.
 */
public abstract class SecurityNosTokenProvider {

    public interface AsyncTokenGetter {
        void onToken(UploadInfo uploadInfo, GLResult<NosTokenInfo> result);
    }

    public abstract String toNosUrl(NosTokenInfo nosTokenInfo);

    public abstract void pickNewApiToken(UploadInfo uploadInfo, AsyncTokenGetter tokenGetter);
}
