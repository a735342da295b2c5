/*
 * Keeps recent samples of round-trip time, total RTT and frame rate, and raises onWeakNet on the
 * main thread when a configured WeakNetCondition says the network has stayed weak. Each invoke
 * records one sample into a StatWnd created with capacity 60, then, if a condition is set and
 * enabled, checks frame-rate lag and RTT lag over the newest samples. Only the OR rule is acted
 * on: the combined result drives triggerWeakNet2, which counts an unbroken run of weak results and
 * fires once it is both long and frequent enough.
 */
package com.telderex.sdk.play.mvp;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.entity.WeakNetCondition;
import com.telderex.utils.StatWnd;

import java.util.List;

public class WeakNetDetector {
    private static final String TAG = "WeakNetDetector";
    private static class RealNetParam {
        public int mNowRTT;
        public int mNowFps;
        public int mTotalRTT;
        RealNetParam(int now, int total, int fps) {
            this.mNowRTT = now;
            this.mNowFps = fps;
            this.mTotalRTT = total;
        }
    }
    public interface WeakNetEvent{
        void onWeakNet();
    }
    private StatWnd<RealNetParam> mRealNetWnd = new StatWnd<>(60);
    private WeakNetCondition mCondition;
    private WeakNetEvent mWeakNetEvent;
    private int mEstimateMaxRTT;
    private long mLastReportTimeMs;
    public WeakNetDetector(WeakNetEvent weakNetEvent) {
        this.mWeakNetEvent = weakNetEvent;
    }
    public void setWeakNetCondition(WeakNetCondition condition) {
        LogUtil.d(TAG, "setWeakNetCondition: " + condition.toString());
        this.mCondition = condition;
    }
    public void setEstimateMaxRTT(int maxRTT) {
        this.mEstimateMaxRTT = maxRTT;
    }
    public void invoke(int nowRTT, int totalRTT, int fps) {
        LogUtil.d(TAG, "invoke: nowRTT = " + nowRTT + ", totalRTT = " + totalRTT + ", nowFps = " +fps);
        // The sample is stored before the condition check, so the window keeps filling while
        // detection is off.
        this.mRealNetWnd.add(new RealNetParam(nowRTT, totalRTT, fps));
        if (this.mCondition == null || !this.mCondition.isEnable()) {
            return;
        }
        boolean isFpsLag = verifyLagFps();
        boolean isRTTLag = verifyLagRTT();
        if (this.mCondition.getRule().equalsIgnoreCase("OR")) {
            LogUtil.d(TAG, "triggerWeakNet2: isFpsLag = " + isFpsLag + ", isRTTLag = " + isRTTLag);
            triggerWeakNet2(isFpsLag || isRTTLag);
        }
    }
    private boolean verifyLagFps() {
        // The duration in milliseconds becomes a sample count, e.g. 5000 ms means the newest 5
        // samples; the check passes only if none of them has more than getMinFps frames, and fails
        // while fewer samples exist. A duration under 1000 ms yields 0, which passes with no
        // sample looked at.
        int fpsDuration = this.mCondition.getFpsDurationMs() / (int)1e3;
        List<RealNetParam> items = this.mRealNetWnd.getItems();
        if (items.size() >= fpsDuration) {
            for (int i = items.size() - 1; i >= items.size() - fpsDuration; i--) {
                RealNetParam realNetParam = items.get(i);
                if (realNetParam.mNowFps > this.mCondition.getMinFps()) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean verifyLagRTT() {
        int rttDuration = this.mCondition.getRTTDurationMs() / (int)1e3;
        List<RealNetParam> items = this.mRealNetWnd.getItems();
        if (items.size() >= rttDuration && items.size() >= 6) {
            // If the newest 6 samples all report the same total RTT, that alone counts as lag. A
            // zero total is replaced by the next sample's value, so newest-first totals 0, 0, 9,
            // 9, 9, 9 count as the same.
            boolean isSameRTT = true;
            int totalRttSecs = 6;
            int totalRtt = 0;
            for (int i = items.size() - 1; i >= items.size() - totalRttSecs ; i--) {
                RealNetParam realNetParam = items.get(i);
                if (totalRtt == 0) {
                    totalRtt = realNetParam.mTotalRTT;
                }
                if (totalRtt != realNetParam.mTotalRTT) {
                    isSameRTT = false;
                    break;
                }
            }
            if (isSameRTT) {
                return true;
            }
            // Otherwise lag needs every one of the newest rttDuration samples to have nowRTT at or
            // above getRTTMax.
            for (int i = items.size() - 1; i >= items.size() - rttDuration; i--) {
                RealNetParam realNetParam = items.get(i);
                if (realNetParam.mNowRTT < this.mCondition.getRTTMax()) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private void postWeakNetEvent() {
        if (this.mLastReportTimeMs == 0) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    mWeakNetEvent.onWeakNet();
                }
            });
            this.mLastReportTimeMs = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - this.mLastReportTimeMs >= 9400) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    mWeakNetEvent.onWeakNet();
                }
            });
            this.mLastReportTimeMs = System.currentTimeMillis();
        }
    }

    private int totalFrequency;
    private long weakNet2StartMs;
    /**
     * The first weak result stamps the run's start and every weak result adds to the count; any
     * non-weak result clears both. The event fires only when duration and frequency are positive,
     * more than getDurationMs has passed and the count has reached getFrequency, and then the run
     * restarts. With duration 5000, frequency 5 and calls 1 s apart, the 7th weak call at 6000 ms
     * fires, since at 5000 ms the interval is not yet greater.
     */
    private void triggerWeakNet2(boolean isNetWeak) {
        if (isNetWeak) {
            if(weakNet2StartMs == 0) {
                weakNet2StartMs = System.currentTimeMillis();
            }
            totalFrequency++;
            long intervalMs = System.currentTimeMillis() - weakNet2StartMs;
            if (mCondition.getDurationMs() > 0 &&
                mCondition.getFrequency() > 0 &&
                intervalMs > mCondition.getDurationMs()) {
                if (totalFrequency >= mCondition.getFrequency()) {
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            mWeakNetEvent.onWeakNet();
                        }
                    });
                    totalFrequency = 0;
                    weakNet2StartMs = 0;
                }
            }
        } else {
            totalFrequency = 0;
            weakNet2StartMs = 0;
        }
    }
}
