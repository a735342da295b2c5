/*
 * Chooses the ChannelStub implementation. A ChannelApi that is an HWChannelApi gets an
 * HWChannelStub wrapping it. Anything else, including the no-argument constructor's null, gets a
 * DefaultChannelStub.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.aas.ChannelApi;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.wigdet.AasLog;

/**
 * 平台Stub创建工厂
 */
public final class ChannelStubFactory {
    private final ChannelApi channelApi;

    public ChannelStubFactory() {
        channelApi = null;
    }

    public ChannelStubFactory(ChannelApi ca) {
        channelApi = ca;
    }

    public final ChannelStub createStub(){
        if(channelApi != null && channelApi instanceof HWChannelApi){
            AasLog.debug("hw stub");
            return new HWChannelStub((HWChannelApi)channelApi);

        }
        AasLog.debug("default stub");
        return new DefaultChannelStub();
    }
}
