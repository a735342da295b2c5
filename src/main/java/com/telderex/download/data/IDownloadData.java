/*
 * Source of the GameApk a downloader works on, plus a hook for adding patch entries.
 */
package com.telderex.download.data;

import com.telderex.entity.GameApk;

/**
 * 下载数据
 *
 */
public interface IDownloadData {

    void addPatch(String url, int versionCode, String md5, boolean isVersionForce,
                  boolean isForceDownload);

    GameApk getData();

}
