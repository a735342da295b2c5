package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Gets the files a cancel stopped, or why it failed.
 */
public interface CancelCallback {
    void onCanceled(List<CloudFile> fileList);
    void onCancelFail(CloudFile file, int errorCode, String message);
}
