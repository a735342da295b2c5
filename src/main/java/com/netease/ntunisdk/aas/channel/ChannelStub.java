/*
 * Turns a game lifecycle event into the network request for one channel, or null when none is
 * sent.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.AasRequest;

/**
 * 平台事件基础接口
 */
public interface ChannelStub {
    /**
     * 创建对应的网络请求
     * @param aasConfig Aas基础配置
     * @param gameEvent 生命周期事件
     * @return 指定的网络请求
     */
    AasRequest<AASTimingResult> createRequest(AASConfig aasConfig, GameEvent gameEvent);

    /**
     * DefaultChannelStub returns true for both flags, while HWChannelStub returns false.
     */
    boolean isEnabled();

    boolean supportsTiming();
}
