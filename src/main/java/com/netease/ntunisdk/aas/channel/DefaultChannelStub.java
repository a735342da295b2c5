/*
 * Maps each game event type to the matching request, all built from the config's main API prefix
 * and game id.
 */
package com.netease.ntunisdk.aas.channel;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.AasRequest;
import com.netease.ntunisdk.aas.request.CheckEnterRequest;
import com.netease.ntunisdk.aas.request.ClientEnterRequest;
import com.netease.ntunisdk.aas.request.QuitRequest;
import com.netease.ntunisdk.aas.request.TimingRequest;

/**
 * 默认事件实现
 */
public final class DefaultChannelStub implements ChannelStub{

    DefaultChannelStub() {
    }

    @Override
    public final AasRequest<AASTimingResult> createRequest(AASConfig config, GameEvent gameEvent) {
        System.out.println(">>>>>default channel<<<<<:generateRequest");
        switch (gameEvent.type){
            case ENTER:
                return new ClientEnterRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
            case CHECK_ENTER:
                return new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
            case TIMING:
                // Timing and quit requests need the roleEnterSN from an earlier enter, so an empty
                // or null one yields no request. Enter and check-enter requests have no such
                // check.
                if (TextUtils.isEmpty(gameEvent.roleEnterSN)) {
                    return null;
                }
                return new TimingRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
            case QUIT:
                if (TextUtils.isEmpty(gameEvent.roleEnterSN)) {
                    return null;
                }
                return new QuitRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
            // Any other event type produces no request; callers must handle null.
            default:
                return null;

        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean supportsTiming() {
        return true;
    }
}
