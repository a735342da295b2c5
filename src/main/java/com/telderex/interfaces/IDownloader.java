package com.telderex.interfaces;

import com.telderex.download.data.IDownloadData;
import com.telderex.download.strategy.IDownloadStrategy;

/**
 * Download control and statistics; the speed getters report KB per second, the take time is in
 * milliseconds.
 */
public interface IDownloader {

    /**
     * @brief 是否正在下载
     * @return boolean
     */
    boolean isDownloading();

    /**
     * 下载模块初始化函数，用于初始化和下载相关的信息设置
     * 
     * @param data     外部传入的业务信息
     * @param strategy 下载策略
     */
    void initDownloadInfo(IDownloadData data, IDownloadStrategy strategy);

    /**
     * 加载下载策略
     */
    void loadDownloadStrategy();

    /**
     * 启动下载的函数
     */
    void start();

    /**
     * 恢复下载
     */
    void resume();

    /**
     * 暂停下载
     */
    void pause();

    /**
     * 停止下载任务
     */
    void stop();

    /**
     * 停止下载并回收资源
     */
    void release();

    /**
     * 游戏切换到后台时调用
     */
    void onActivityOnPause();

    /**
     * 游戏切换到前台时调用
     */
    void onActivityOnResume();

    void popupDownload();

    /**
     * The parameter unit is bytes per second, going by its name.
     */
    void setSpeed(int bytesSec);

    /**
     * 获取下载路径
     * 
     * @return
     */
    String getPath();

    /**
     * 上报丢包率
     * 
     * @param lossRate
     */
    void reportLossRate(int lossRate);

    /**
     * 上报RTT延迟数据
     * 
     * @param rtt
     * @param rttVar
     */
    void reportRtcRtt(int rtt, int rttVar);

    /**
     * 获取已下载的大小
     * 
     * @return
     */
    long getCurrentSize();

    long getTotalSize();

    /**
     * Current speed, while getAverageSpeedKBps gives the average over the download.
     */
    int getRealSpeedKBps();

    int getAverageSpeedKBps();

    /**
     * 获取下载的总时长
     * 
     * @return 总时长 单位：毫秒
     */
    long getTakeTimeMs();

    /**
     * @brief 判断是否已经完成了全部下载
     * @return boolean
     */
    boolean isDownloadFinished();

    /**
     * 启动全速下载
     */
    void fullDownload();
}
