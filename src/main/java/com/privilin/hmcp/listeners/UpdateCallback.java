package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Gets the files an update of the task changed.
 */
public interface UpdateCallback {
    void onUpdated(List<CloudFile> list);
    void onUpdateFail(int errorCode, String message);
}
