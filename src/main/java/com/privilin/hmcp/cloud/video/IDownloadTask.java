/*
 * Declares a cloud download task. Execute starts a list of files in a mode and reports to a
 * lifecycle callback, while cancel, update, query, working-file and scan calls each answer through
 * their own callback. Setters hand the task its url, cid, config, request helper and websocket
 * manager. Pause, continue, the hang-up check and getTransferData deal with a task that was
 * stopped.
 */
package com.privilin.hmcp.cloud.video;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import java.util.List;

/**
 * Downloads files from the cloud instance: the task and its proxy.
 */
public interface IDownloadTask {
    /**
     * The mode chooses whether the files are moved into place (NORMAL) or left as downloaded
     * (DOWNLOAD_ONLY).
     */
    void execute(List<CloudFile> fileList, DownloadMode mode, DownloadLifeCycleCallback callback);
    void cancelDownload(CloudFile file, CancelCallback callback);
    void updateFiles(CloudOperation operation, List<CloudFile> fileList, UpdateCallback callback);
    void queryFiles(QueryCallback callback);
    void getWorkingFiles(CloudOperation operation, WorkingFileCallback callback);
    void scanFile(String cid, SearchCallback callback);
    void keepAliveTimeUp();
    void setUrl(String url);
    void setCid(String cid);
    void setConfig(DownloadConfig config);
    void setHmcpRequest(HmcpRequest request);
    void setWebSocketManager(IWebSocket webSocketManager);
    boolean isRunning();
    void pauseTask();
    /**
     * Returns a boolean so the caller can tell whether the task actually went on.
     */
    boolean continueTask();
    /**
     * The callback gets the hung-up task's cid, files and mode, or null when there is none.
     */
    void getTransferData(TransferDataCallback listener);
    DownloadMode getMode();
    boolean checkHangUpData();
}
