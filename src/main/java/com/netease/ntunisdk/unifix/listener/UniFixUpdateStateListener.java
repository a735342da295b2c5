package com.netease.ntunisdk.unifix.listener;

public interface UniFixUpdateStateListener {

    /**
     * unifix update strategy callbacks
     * 远端补丁获取结果的监听器 主要用于接入方对远端补丁的回调监听
     *
     * @param patchCode      结果状态码
     * @param ufReleaseNotes 远端补丁检测结果的日志信息
     */
    void onUniFixUpdateFinish(int patchCode, String ufReleaseNotes);
}
