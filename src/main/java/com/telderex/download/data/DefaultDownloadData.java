/*
 * Passes a caller-built GameApk through unchanged: getData returns the constructor's instance and
 * addPatch discards its arguments.
 */
package com.telderex.download.data;

import com.telderex.entity.GameApk;

/**
 * 下载数据类型: 默认，无扩展内容
 *
 */
public class DefaultDownloadData implements IDownloadData {

    private final GameApk mGameApk;

    public DefaultDownloadData(GameApk gameApk) {
        this.mGameApk = gameApk;
    }

    @Override
    public void addPatch(String url, int versionCode, String md5, boolean isVersionForce, boolean isForceDownload) {
        // empty
    }

    @Override
    public GameApk getData() {
        return mGameApk;
    }

}
