/*
 * Handler callback that runs an RTT-driven limit state machine over a shared state object from
 * com.telderex.download. Each message 500 compares the RTT in arg1 with factor1, factor2 and
 * factor3 times averageRtt, then rewrites currentSpeed and mode. It clamps the result to minSpeed
 * and sets the downloader's limit to currentSpeed / 8. Unlike DownloadAdjuster it ignores loss
 * rates, and its report bundle is only logged.
 */
package com.telderex.speed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralmevex.common.utils.BundleUtil;
import com.ralmevex.common.utils.LogUtil;

/**
 * State machine on com.telderex.download.ThirdSpeedAdjuster: mode 1 is raising, 0 is after a step decrease, -1 is after a
 * proportional decrease; thresholds are factors times averageRtt.
 */
public class ThirdSpeedAdjuster implements Handler.Callback {

    /**
     * Every field the callback reads or writes lives in this object; this class keeps no state of
     * its own.
     */
    public final com.telderex.download.ThirdSpeedAdjuster state;

    public ThirdSpeedAdjuster(com.telderex.download.ThirdSpeedAdjuster adjusterService) {
        this.state = adjusterService;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 500) {
            int nowRTT = msg.arg1;
            int lastSpeed = state.currentSpeed;
            if (state.running) {
                switch (state.mode) {
                    case 1:
                        // Example with averageRtt 40 and factors 1.6, 2.0, 3.0 (thresholds 64, 80,
                        // 120). RTT 130 multiplies the limit by p1Value and enters -1. RTT 90
                        // subtracts threshold and enters 0. RTT 50 raises by threshold only when
                        // real speed exceeds 90% of the limit.
                        if (nowRTT >= state.factor3 * state.averageRtt) {
                            // 超高RTT，按比例降速
                            state.currentSpeed = (int)(state.currentSpeed * state.p1Value);
                            state.mode = -1;
                        } else if (nowRTT >= state.factor2 * state.averageRtt) {
                            // 高RTT，按步长降速
                            state.currentSpeed -= state.threshold;
                            state.mode = 0;
                        } else if (state.currentSpeed * 0.9f < state.thirdDownloader.getRealSpeedKbps()) {
                            // 实际速度接近限速，提高限速
                            state.currentSpeed += state.threshold;
                        }
                        break;
                    // In modes 0 and -1, RTT between the factor1 and factor2 thresholds holds the
                    // limit; mode 0 moves to -1 on a cut, while -1 stays there.
                    case 0:
                        if (nowRTT >= state.factor2 * state.averageRtt) {
                            // 高RTT，按比例降速
                            state.currentSpeed = (int)(state.currentSpeed * state.p1Value);
                            state.mode = -1;
                        } else if (nowRTT < state.factor1 * state.averageRtt) {
                            // RTT回落，提高限速
                            state.currentSpeed += state.threshold;
                            state.mode = 1;
                        }
                        break;
                    case -1:
                        if (nowRTT >= state.factor2 * state.averageRtt) {
                            // 高RTT，按比例降速
                            state.currentSpeed = (int)(state.currentSpeed * state.p1Value);
                        } else if (nowRTT < state.factor1 * state.averageRtt) {
                            // RTT回落，提高限速
                            state.currentSpeed += state.threshold;
                            state.mode = 1;
                        }
                        break;
                }

                // A mode other than 1, 0 or -1 matches no case, so the limit is only clamped and
                // applied again.
                state.currentSpeed = Math.max(state.currentSpeed, state.minSpeed);
                state.thirdDownloader.setSpeed(state.currentSpeed / 8);
            }

            // Computed even when not running, giving DeltaKbps 0; RealKbps is the downloader value
            // as is, without the times-8 step DownloadAdjuster applies.
            int deltaSpeedKbps = (state.currentSpeed - lastSpeed);
            Bundle params = new Bundle();
            params.putInt("TargetKbps", 0);
            params.putInt("NowKbps", 0);
            params.putInt("LimitKbps", state.currentSpeed);
            params.putInt("RealKbps", state.thirdDownloader.getRealSpeedKbps());
            params.putInt("DeltaKbps", deltaSpeedKbps);
            params.putInt("nowRTT", nowRTT);
            params.putInt("baseRTT", (int) state.averageRtt);
            params.putInt("middleRTT", (int) (state.averageRtt * state.factor1));
            params.putInt("hightRTT", (int) (state.averageRtt * state.factor2));
            params.putInt("ultraRTT", (int) (state.averageRtt * state.factor3));
            params.putInt("takeTime", (int) ((System.currentTimeMillis() - state.startTimeMs) / 1000));

            LogUtil.d("ThirdSpeedAdjuster", "handleRtt, params = " + BundleUtil.toPrintBundle(params));
        }
        return true;
    }
}
