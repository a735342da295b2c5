package com.netease.ntunisdk.aas;

/**
 * 实名校验回调
 */
public interface OnRealCheckCallback {

    /**
     * 校验回调
     *
     * @param isRequestSucceeded 是否请求成功
     * @param realNameCode       校验结果
     * @param realNameStatus     实名状态
     * @param username           用户名
     */
    void onFinish(boolean isRequestSucceeded, int realNameCode, int realNameStatus, String username);
}
