package com.netease.ntunisdk.unifix.listener;

/**
 * 进度条刷新监听
 */

public interface UFProgressBarListener {

    /**
     * 监听进度实时刷新
     *
     * @param totalProgress   总进度
     * @param currentProgress 实时进度
     */
    void onProgressChange(int totalProgress, int currentProgress);
}
