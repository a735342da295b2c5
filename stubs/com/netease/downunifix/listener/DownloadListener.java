// Stand-in for the maker's downloader SDK (com.netease.downunifix): the listener of DownloadProxy.
package com.netease.downunifix.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onProgress(JSONObject progress);

    void onFinish(JSONObject result);
}
