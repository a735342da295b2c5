package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.aas.ChannelApi;

// 华为渠道
public interface HWChannelApi extends ChannelApi {
    /**
     * 获取在线时长
     * @param loginToken 登陆信息
     * @param realNameStatus 实名类型
     * @param ageRange 年龄范围
     * @param realNameType 实名方式
     * @param duration 在线时长
     * @param callback 回调
     */
    void getPlayerDuration(String loginToken, int realNameStatus, String ageRange,
                           String realNameType, int duration, GetPlayerDurationCallback callback);

}
