/*
 * Callback for a player-duration lookup. onSuccess receives a duration and a real-name type,
 * onFailure receives one int, and the constants name the values these carry.
 */
package com.netease.ntunisdk.aas.hw;

public interface GetPlayerDurationCallback {

    int REAL_NAME_NOT_SET = 2;

    int REAL_NAME_TYPE_ADULT = 0;

    int REAL_NAME_TYPE_JUNENILE = 1;

    int DURATION_CHANNEL_UNKNOWN = -2;

    int DURATION_NO_NEED_AAS = -1;

    // 请求失败类型
    int ERROR_USER = 2;

    int ERROR_API = 1;

    int ERROR_UNKNOWN = 0;

    void onSuccess(int aasDuration, int realNameTypeAas);

    void onFailure(int realNameTypeFail);
}
