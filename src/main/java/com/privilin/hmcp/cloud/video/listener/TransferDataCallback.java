package com.privilin.hmcp.cloud.video.listener;

import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;

/**
 * Gets the hung-up transfer to carry on elsewhere, or null when there is none.
 */
public interface TransferDataCallback {
    void onData(DownloadTransferData data);
}
