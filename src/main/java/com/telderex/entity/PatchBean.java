/*
 * Describes one patch package file by URL, MD5, size and save path. The values sit in public
 * fields that are also reachable through getters and setters. The four-argument constructor fills
 * all of them; the empty one leaves the strings null and the size 0.
 */
package com.telderex.entity;

public class PatchBean {

    /**
     * 补丁包资源包的下载地址
     */
    public String mUrl;

    /**
     * 补丁包资源MD5
     */
    public String mFileMd5;

    /**
     * 补丁包资源包文件大小
     */
    public long mFileSize;

    /**
     * 资源包保存路径
     */
    public String mSavePath;

    public String getUrl() {
        return mUrl;
    }

    public PatchBean() {
    }

    /**
     * Nothing is checked, so null strings or a negative size are stored as given.
     */
    public PatchBean(String url, String fileMd5, long fileSize, String savePath) {
        this.mUrl = url;
        this.mFileMd5 = fileMd5;
        this.mFileSize = fileSize;
        this.mSavePath = savePath;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public void setFileMd5(String md5) {
        this.mFileMd5 = md5;
    }
}
