package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Gets the files the instance lists for transfer.
 */
public interface QueryCallback {
    void onQuery(List<CloudFile> fileList);
    void onQueryFail(int errorCode, String message);
}
