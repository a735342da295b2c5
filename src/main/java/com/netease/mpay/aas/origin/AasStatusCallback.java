package com.netease.mpay.aas.origin;

/**
 * 获得防沉迷相关状态回调接口
 */
public interface AasStatusCallback {
    /**
     * 状态更新回调
     */
    void onStatusUpdate(boolean isRealname, boolean isExteem);

    /**
     * 实名状态更新回调
     */
    void onRealnameUpdate(boolean isRealname, boolean isExteem);

    /**
     * 剩余时间更新
     */
    void onTimeUpdate(boolean isRealname, long leftTime);

    /**
     * 重置回调
     */
    void onReset();

    /**
     * AAS停止服务回调
     */
    void onStop();

    /**
     * AAS登出回调
     */
    void onAASLogout();

    /**
     * 错误回调
     *
     * @param type    错误码
     * @param message 错误信息
     */
    void onError(int type, String message);
}
