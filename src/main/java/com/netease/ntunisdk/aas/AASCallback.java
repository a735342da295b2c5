/*
 * Declares the hooks that report real-name check state, errors, popup real-name refill results,
 * remaining play time, refresh, logout and timeout; RESET_LOCAL_RECORDS is an integer code defined
 * alongside them.
 */
package com.netease.ntunisdk.aas;

public interface AASCallback {

    // ///////////////////  用于实名回调 /////////////////////
    int RESET_LOCAL_RECORDS = 1;

    // //////////////////// 用于实名界面状态回调 ///////////////////
    void onCheckResult(boolean entryRealname, boolean cancelable);

    void onError(int hostId, String extra);

    // //////////////////// 用于弹窗实名回调 ///////////////////
    void onRefillRealname(boolean refillSuccess, boolean isAdult);

    // //////////////////// 用于显示时间回调 ///////////////////
    void onAASLeftTime(boolean isAdult, long leftTime);

    // //////////////////// 用于实名刷新回调 ///////////////////
    void onRefreshRealname();

    // //////////////////// 用于登出 ///////////////////
    void onLogout();

    // /////////////////// 用于超时回调 ///////////////////
    void onTimeOut();
}
