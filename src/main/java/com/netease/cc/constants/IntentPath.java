package com.netease.cc.constants;

/**
 * 跳转路径重定向
 */
public enum IntentPath {

    /**
     * 默认应用内部 无路径
     */
    REDIRECT_DEFAULT,

    /**
     * 应用内部
     */
    REDIRECT_APP,

    /**
     * 浏览器打开
     */
    REDIRECT_BROWSER,

    /**
     * 首页
     */
    REDIRECT_HOME,

    /**
     * 直播分区列表
     */
    REDIRECT_CHANNEL,

    /**
     * 通知
     */
    REDIRECT_NOTIFY,

    /**
     * 录制发布
     */
    REDIRECT_RECORD_RELEASE,

    /**
     * 播放录屏视频
     **/
    REDIRECT_PLAY_RECORD,

    /**
     * 录制主界面
     **/
    REDIRECT_RECORD_MAIN,
}
