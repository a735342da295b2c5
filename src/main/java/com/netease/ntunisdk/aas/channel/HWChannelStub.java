/*
 * Builds requests for the HWChannelApi channel. Before an enter or timing request, it queries the
 * player's duration through the channel API and waits for the callback. The callback outcome is
 * wrapped as a DurationResult. A blocking failure suppresses the request; otherwise the duration
 * is passed into the HuaweiEnterEvent or HuaweiTimingEvent. Replayed (fromHistory) events are
 * dropped except for quit.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.GameEventType;
import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.hw.HuaweiEnterEvent;
import com.netease.ntunisdk.aas.hw.HuaweiQuitEvent;
import com.netease.ntunisdk.aas.hw.HuaweiTimingEvent;
import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.AasRequest;
import com.netease.ntunisdk.aas.request.CheckEnterRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.BlockingResult;

/**
 *
 * 华为事件实现
 * 进入和定时事件前需要先查询游戏时长
 */
public final class HWChannelStub implements ChannelStub {
    private final HWChannelApi api;

    HWChannelStub(HWChannelApi channelApi){
        this.api = channelApi;
    }

    /**
     * Blocks the calling thread in result.await until onSuccess or onFailure stores a result. If
     * await returns with no content, it is treated as failure code 0, which does not block the
     * request and yields duration -2.
     */
    private DurationResult queryDuration(final GameEvent event){
        AasLog.debug("call duration api");
        final BlockingResult<DurationResult> result = new BlockingResult<>();
        result.withDefaultTimeout();
        api.getPlayerDuration(event.loginSN,
                event.aid,
                event.sdkUid,
                event.roleId,
                event.hostId, new GetPlayerDurationCallback() {
                    @Override
                    public void onSuccess(int code, int duration) {
                        AasLog.debug(String.format("callback duration success, %d, %d", code, duration));
                        result.setResult(new SuccessResult(code, duration));
                    }

                    @Override
                    public void onFailure(int code) {
                        AasLog.debug("callback duration failed, " + code);
                        result.setResult(new FailureResult(code));
                    }
                });
        result.await();
        DurationResult durationResult = result.content;
        if (null == durationResult)
            durationResult = new FailureResult(0);
        AasLog.debugFormatted("get duration api result", durationResult);
        return durationResult;
    }

    @Override
    public final AasRequest<AASTimingResult> createRequest(AASConfig config, final GameEvent gameEvent) {
        System.out.println(">>>>>HWChannel<<<<<:generateRequest");
        // Events replayed from history only produce a request when they are QUIT. Replayed enter
        // and timing events are skipped, which also avoids a duration query for them.
        if(gameEvent.fromHistory && GameEventType.QUIT != gameEvent.type){
            return null;
        }
        switch (gameEvent.type){
            case ENTER:
                DurationResult result = queryDuration(gameEvent);
                // Only failure code 2 stops the enter request. Any other failure still sends it,
                // with duration -2.
                if (result.isBlocked())
                    return null;
                return new HuaweiEnterEvent(config.getMainApiPrefix(), config.gameId, gameEvent,
                        result.getDuration());
            case CHECK_ENTER:
                return new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
            case TIMING:
                DurationResult durationResult = queryDuration(gameEvent);
                if (durationResult.isBlocked())
                    return null;
                return new HuaweiTimingEvent(config.getMainApiPrefix(), config.gameId, gameEvent,
                        durationResult.getDuration());
            case QUIT:
                return new HuaweiQuitEvent(config.getMainApiPrefix(), config.gameId, gameEvent);
            default:
                return null;
            
        }
    }

    @Override
    public final boolean isEnabled() {
        // Both flags report false for this channel, unlike DefaultChannelStub.
        return false;
    }

    @Override
    public final boolean supportsTiming() {
        return false;
    }

    /**
     * The private constructor means only the nested SuccessResult and FailureResult can extend it.
     */
    static abstract class DurationResult {
        private DurationResult() {
        }

        abstract boolean isBlocked();

        abstract long getDuration();
    }

    static final class SuccessResult extends DurationResult {
        int code;

        long duration;
        SuccessResult(int code, int duration) {
            this.code = code;
            // Only positive values are scaled: 30 becomes 1800, while 0 or a negative value passes
            // through unchanged.
            this.duration = duration > 0 ? duration * 60 /* hw返回的是分钟值, 要转化成秒 */ : duration;
        }

        @Override
        final boolean isBlocked() {
            return false;
        }

        @Override
        public final long getDuration() {
            return duration;
        }
    }

    static final class FailureResult extends DurationResult {
        int failCode;
        FailureResult(int code) {
            this.failCode = code;
        }

        @Override
        final boolean isBlocked() {
            // onFailure(2) blocks, so createRequest returns null for enter and timing.
            // onFailure(5) does not block, and the request carries duration -2.
            return 2 == failCode;
        }

        @Override
        final long getDuration() {
            return -2;
        }
    }
}
