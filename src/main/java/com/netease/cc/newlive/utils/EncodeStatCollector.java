package com.netease.cc.newlive.utils;

/**
 * Counts encoded frames and their encode time and reports, once a second, the total frames, the
 * frames of that second and their average encode time in ms.
 */
public class EncodeStatCollector {

    public interface Listener {
        void onEncodeStat(int total, int fps, int time);
    }

    private final Listener listener;
    private int total;
    private int framesInPeriod;
    private long encodeTimeInPeriod;
    private long periodStart;

    public EncodeStatCollector(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        total = 0;
        framesInPeriod = 0;
        encodeTimeInPeriod = 0;
        periodStart = 0;
    }

    public void onFrameEncoded(long encodeTimeMs, long nowMs) {
        if (periodStart == 0) {
            periodStart = nowMs;
        }
        total++;
        framesInPeriod++;
        encodeTimeInPeriod += encodeTimeMs;
        if (nowMs - periodStart >= 1000) {
            listener.onEncodeStat(total, framesInPeriod, (int) (encodeTimeInPeriod / framesInPeriod));
            framesInPeriod = 0;
            encodeTimeInPeriod = 0;
            periodStart = nowMs;
        }
    }
}
