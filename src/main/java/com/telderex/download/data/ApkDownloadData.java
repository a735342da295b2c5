/*
 * Wraps one APK, given as a package name, URL and optional MD5, in a new GameApk and appends patch
 * entries on request. getData returns that same instance, so patches added later appear in it.
 */
package com.telderex.download.data;

import com.telderex.entity.GameApk;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据类型: APK
 *
 */
public class ApkDownloadData implements IDownloadData {

    private final GameApk mGameApk = new GameApk();

    public ApkDownloadData(String packageName, String url) {
        GameApk.ApkRes cached = new GameApk.ApkRes();
        cached.setPackageName(packageName);
        cached.setUrl(url);
        mGameApk.setApkRes(cached);
    }

    /**
     * Same as the two-argument form but also stores the MD5.
     */
    public ApkDownloadData(String packageName, String url, String md5) {
        GameApk.ApkRes cached = new GameApk.ApkRes();
        cached.setPackageName(packageName);
        cached.setUrl(url);
        cached.setMd5(md5);
        mGameApk.setApkRes(cached);
    }

    @Override
    public void addPatch(String url, int versionCode, String md5, boolean isVersionForce, boolean isForceDownload) {
        GameApk.PatchRes patchRes = new GameApk.PatchRes(url, versionCode, md5,
                isVersionForce, isForceDownload);
        List<GameApk.PatchRes> list = mGameApk.getPatchResList();
        // The list is created on the first patch and set back each time. Entries with the same
        // version code are appended, not replaced.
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
