package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Gets the files a scan of the instance found.
 */
public interface SearchCallback {
    void onSearched(List<CloudFile> fileList);
    void onSearchFail(int errorCode, String message);
}
