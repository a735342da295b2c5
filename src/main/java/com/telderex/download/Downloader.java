package com.telderex.download;

import android.os.Bundle;

import com.telderex.speed.SpeedListener;

/**
 * 描述: 文件下载器
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public interface Downloader {
    /**
     * 获取当前任务ID
     */
    String getId();
    String getName();
    String getMd5();
    /**
     * 获取下载到的进度
     */
    int getProgress();

    /**
     *
     * @return 返回实时速度
     */
    int getRealSpeedKBps();

    long getTotalSize();
    
    /**
     * 当前已下载大小
     */
    long getCurrentSize();
    
    /**
     * 平均速度
     */
    int getAverageSpeedKBps();
    /**
     * 获取时间
     */
    long getTakeTimeMs();
    // Listener callbacks report state changes; onFailed codes come from DownloadErrorCode.
    void addListener(Downloader.Listener listener);
    void removeListener(Downloader.Listener listener);
    void clearAllListener();

    /**
     * 暂停下载
     */
    void pause();

    /**
     * 取消下载
     */
    void cancel();

    /**
     * 开始下载
     */
    void start();

    /**
     * 开始下载
     *
     * @param immediate 是否立刻执行
     */
    void start(boolean immediate);

    // Turns on md5 checking of the finished file; a mismatch is reported as FILE_MD5_ERROR.
    void openCheckMd5(boolean open);

    /**
     * 设置下载名称是否追加后缀
     */
    void openSuffixMode(boolean open, String suffix);

    /**
     * 是否正在下载
     *
     * @return running
     */
    boolean isRunning();

    /**
     * 是否下载完成
     *
     * @return finish
     */
    boolean isDownloadFinished();

    /**
     * 下载状态监听
     */
    interface Listener {
        void onStart();

        void onSuccess(long timeUsed);

        /**
         * @param code com.telderex.download.DownloadErrorCode error code
         * @see com.telderex.download.DownloadErrorCode
         */
        void onFailed(int code, String errorMessage);

        /**
         * 下载取消了，对应调用了 cancel方法
         */
        void onCanceled();

        /**
         * 下载暂停了，对应调用了 pause方法
         */
        void onPaused();

        /**
         * 进度回调
         *
         * @param totalSize  总大小
         * @param currentSize 当前下载大小
         * @param speedKBps   下载速度
         */
        void onProgress(int percent, long totalSize, long currentSize, int speedKBps);
    }
    
    /**
     * 设置额外信息
     */
    void setExtend(Bundle bundle);
    
    Bundle getExtend();

    String getPath();
    
    String getFileUrl();
    
    /**
     * 设置下载开始时的重试次数
     */
    void setRetryStartMaxCount(int count);
    
    // Lets the caller attach a SpeedListener to the download.
    void setDownloaderAdditionalAction(SpeedListener listener);
}
