package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Gets the files the task is working on.
 */
public interface WorkingFileCallback {
    void onWorking(List<CloudFile> fileList);
    void onWorkingFail(int errorCode, String message);
}
