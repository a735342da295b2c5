/*
 * Builds a GameApk holding exactly one main resource, then appends patch entries on request.
 * getData always returns that same object.
 */
package com.telderex.download.data;

import com.telderex.entity.GameApk;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据类型: 资源包
 *
 */
public class ResDownloadData implements IDownloadData {

    private final GameApk mGameApk = new GameApk();

    public ResDownloadData(String url, long size, String md5, int versionCode) {
        // The MainRes constructor takes md5, size, url, versionCode, an order different from this
        // constructor's parameters.
        GameApk.MainRes cached = new GameApk.MainRes(md5, size, url, versionCode);
        List<GameApk.MainRes> list = new ArrayList<>();
        list.add(cached);
        mGameApk.setMainResList(list);
    }

    @Override
    public void addPatch(String url, int versionCode, String md5, boolean isVersionForce, boolean isForceDownload) {
        GameApk.PatchRes patchRes = new GameApk.PatchRes(url, versionCode, md5,
                isVersionForce, isForceDownload);
        // The list is created on the first patch, and duplicates are kept in insertion order.
        List<GameApk.PatchRes> list = mGameApk.getPatchResList();
        if (null == list) {
            list = new ArrayList<>();
        }
        list.add(patchRes);
        mGameApk.setPatchResList(list);
    }

    @Override
    public GameApk getData() {
        return mGameApk;
    }

}
